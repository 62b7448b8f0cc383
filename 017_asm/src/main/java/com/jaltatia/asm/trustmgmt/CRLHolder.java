/*
 * Process-wide cache of X.509 CRLs parsed from the folder that RevocationInfoUtilities names.
 * getInstance creates the single holder lazily. loadCRLs reparses every accepted file in that
 * folder and replaces the shared list's contents, clearCRLs empties it, and getCrlList hands out
 * the live list itself. Load and clear lock on the list, so a clear cannot run in the middle of a
 * replace.
 */
package com.jaltatia.asm.trustmgmt;

import com.jaltatia.asm.core.AsmLogger;
import com.jaltatia.common.logging.client.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CRLHolder
{
	private static final Logger log = AsmLogger.getLogger(CRLHolder.class);
	
	private final RevocationInfoUtilities revocationInfoUtilities = RevocationInfoUtilities.getInstance();
	/**
	 * Read once when the single instance is built, so the folder stays the same for the life of
	 * the holder.
	 */
	private final String crlFolder = revocationInfoUtilities.getCrlFolder();
	/**
	 * Static and copy-on-write, so readers can iterate a consistent snapshot without taking the
	 * lock.
	 */
	private static CopyOnWriteArrayList<X509CRL> crlList = new CopyOnWriteArrayList<X509CRL>();
	private static CRLHolder instance = null;
	
	private CRLHolder()
	{
		final String functionName = "CRLHolder";
		final boolean isFinerEnabled = log.isFinerEnabled();
		if(isFinerEnabled)
		{
			log.finer(functionName + ": Creating new instance.");
		}
	}
	
	/**
	 * Double-checked creation under the class lock, so only one instance is ever built.
	 */
	protected static CRLHolder getInstance()
	{
		if (instance == null)
        {
        	synchronized(CRLHolder.class)
        	{
        		if (instance == null)
        		{
        			instance = new CRLHolder();
        		}
        	}
        }

        return instance;
	}
	
	protected List<X509CRL> getCrlList()
	{
		final String functionName = "getCrlList";
		final boolean isFinerEnabled = log.isFinerEnabled();
		if(isFinerEnabled)
		{
			log.finer(functionName + ": returning crlList.size()=" + crlList.size());
		}

		
		// Returns the shared live list rather than a copy, so any change a caller makes is seen by
		// every user.
		return crlList;
	}
	
	protected void clearCRLs()
	{
		final String functionName = "clearCRLs";
		final boolean isFinerEnabled = log.isFinerEnabled();
		if(isFinerEnabled)
		{
			log.finer(functionName + ": entered. "
					+ "crlFolder=" + crlFolder
					+ ", crlList.size()=" + crlList.size());
		}
		// Uses the same lock as the replace step in loadCRLs.
		synchronized(crlList)
		{
			crlList.clear();
		}
		
		if(isFinerEnabled)
		{
			log.finer(functionName + ": leaving."
					+ " crlList.size()=" + crlList.size());
		}

	}
	
	protected void loadCRLs()
	{
		final String functionName = "loadCRLs";
		final boolean isFinerEnabled = log.isFinerEnabled();
		if(isFinerEnabled)
		{
			log.finer(functionName + ": entered. "
					+ "crlFolder=" + crlFolder);
		}
		
		if (this.crlFolder != null)
		{
			// New CRLs go into a local list first, so parse errors never touch the contents
			// currently in use.
			ArrayList<X509CRL> crls = new ArrayList<X509CRL>();
			CertificateFactory cf;
			try
			{
				cf = CertificateFactory.getInstance("X.509");
				File folder = new File(crlFolder);
				if(folder.exists() && folder.isDirectory())
				{
					File[] listOfFiles = folder.listFiles();
					for (File fileEntry : listOfFiles)
					{
						if(fileEntry.isFile())
						{
							String crlFilename = fileEntry.getAbsolutePath();
							// The file name alone decides whether a file is treated as a CRL;
							// other files are only logged at finer level.
							if(revocationInfoUtilities.isValidCrlFilename(crlFilename))
							{
								InputStream inStream = null;
								try
								{
									inStream = new FileInputStream(fileEntry);
									if(isFinerEnabled)
									{
										log.finer(functionName + ": Loading CRL. crlFileName=" + crlFilename);
									}
									// On a parse error or a missing file, only that file is
									// skipped and loading goes on with the rest.
									X509CRL crl = (X509CRL)cf.generateCRL(inStream);
									crls.add(crl);
								}
								catch(CRLException e)
								{
									log.error(functionName + ": Unable to parse. crlFilename=" + crlFilename);
								}
								catch(FileNotFoundException e)
								{
									log.error(functionName + ": File not found. crlFilename=" + crlFilename);
								}
								finally
								{
									if(inStream != null)
									{
										try
										{
											inStream.close();
										}
										catch(IOException e)
										{
											log.error(functionName + ": Unable to close. crlFilename=" + crlFilename, e);
										}
									}
								}
							}
							else
							{
								if(isFinerEnabled)
								{
									log.finer(functionName + ": Invalid CRL filename. crlFilename=" + crlFilename);
								}
							}
						}
					}
					
					// Appends the new CRLs before removing the old ones, so readers never see an
					// empty list unless nothing loaded; e.g. with 3 old and 5 new, addAll gives 8
					// and clearing subList(0,3) leaves the 5 new.
					synchronized(crlList)
					{
						int oldSize = crlList.size();
						crlList.addAll(crls);
						crlList.subList(0, oldSize).clear();
					}
										
					if(isFinerEnabled)
					{
						Runtime rt = Runtime.getRuntime();
						
						log.finer(functionName + ": leaving."
								+ " Number of CRLs loaded=" + crlList.size()
								+ ", heapSize=" + rt.totalMemory()
								+ ", heapMaxSize=" + rt.maxMemory()
								+ ", heapFreeSize=" + rt.freeMemory());

					}
				}
				else
				{
					// A missing folder leaves the list unchanged, so the CRLs already loaded stay
					// in use.
					log.error(functionName + ": leaving. "
							+ "CRL Folder does not exist."
							+ " crlFolder=" + crlFolder);
				}
			}
			catch(CertificateException e)
			{
				// Without an X.509 factory nothing is parsed and the current list is kept.
				log.error(functionName + ": leaving. "
						+ "Unable to find the X.509 CertificateFactory", e);
			}
		}
		else
		{
			log.error(functionName + ": leaving."
					+ " CRL Location is null");
		}
	}
}
