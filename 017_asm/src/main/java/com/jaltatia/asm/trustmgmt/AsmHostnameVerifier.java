/*
 * Checks a TLS peer against the host it was reached by, reading only the peer's own certificate
 * from the session. An IP literal is matched only against iPAddress subject alternative names. A
 * host name is matched against dNSName entries label by label with '*' wildcards, and falls back
 * to the subject common name only when the certificate carries no alternative names at all. Any
 * failure to read the certificate or its names ends in false rather than an exception.
 */
package com.jaltatia.asm.trustmgmt;

import com.jaltatia.asm.core.AsmLogger;
import com.jaltatia.asm.datamgr.objectapi.IPAddress;
import com.jaltatia.common.logging.client.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class AsmHostnameVerifier implements HostnameVerifier
{
	private static Logger log = AsmLogger.getLogger(AsmHostnameVerifier.class);
	
	@Override
	public boolean verify(String ipAddressOrFqdn, SSLSession sslSession)
	{
		final String functionName = "verify";
		final boolean isFinestEnabled = log.isFinestEnabled();
		if(isFinestEnabled)
		{
			log.finest(functionName + ": entered. "
					+ "ipAddressOrFqdn=" + ipAddressOrFqdn
					+ ", sslSession=" + sslSession);
		}
		X509Certificate cert = null;
		
		try
		{
			// Index 0 of the peer chain is the peer's own certificate; if the peer is unverified,
			// cert stays null and the check below returns false.
			cert = (X509Certificate)sslSession.getPeerCertificates()[0];
		}
		catch (SSLPeerUnverifiedException e)
		{
			log.error(functionName + ": Couldn't get Peer Certificates. "
					+ "ipAddressOrFqdn=" + ipAddressOrFqdn
					+ ", cert=" + cert, e);
		}
		
		boolean result = false;
		if(ipAddressOrFqdn != null && cert != null)
		{
			if(isIpAddress(ipAddressOrFqdn))
			{
				result = matchesIpAddress(ipAddressOrFqdn, cert);
			}
			else
			{
				result = matchesFqdn(ipAddressOrFqdn, cert);
			}
		}
		
		return result;
	}
	
	private boolean matchesIpAddress(String ipAddress, X509Certificate cert)
	{
		final String functionName = "matchesIpAddress";
		final boolean isFinestEnabled = log.isFinestEnabled();
		if(isFinestEnabled)
		{
			log.finest(functionName + ": entered. "
					+ "ipAddress=" + ipAddress
					+ ", cert=" + cert);
		}
		
		Collection<List<?>> sans = null;
		try
		{
			sans = cert.getSubjectAlternativeNames();
		}
		catch(CertificateParsingException e)
		{
			log.error(functionName + ": Couldn't get Subject Alternate Names. "
					+ "ipAddress=" + ipAddress
					+ ", cert=" + cert);
		}
		
		if(sans != null)
		{
			Iterator<List<?>> sansIter = sans.iterator();
			while(sansIter.hasNext())
			{
				List<?> sanList = sansIter.next();
				Integer altNameType = (Integer)sanList.get(0);
				// Each entry from getSubjectAlternativeNames is a list of [Integer type, value],
				// and iPAddress values arrive as strings.
				if(altNameType.intValue() == GeneralName.iPAddress)
				{
					String subjectAlternateName = (String)sanList.get(1);
					if(subjectAlternateName != null)
					{
						if(ipAddress.equalsIgnoreCase(subjectAlternateName))
						{
							return true;
						}
						else
						{
							try
							{
								// Parsing both literals normalises their text, so forms such as
								// "::1" and "0:0:0:0:0:0:0:1" match; an exception here just moves
								// on to the next entry.
								if(InetAddress.getByName(ipAddress).equals(InetAddress.getByName(subjectAlternateName)))
								{
									return true;
								}
							}
							catch(UnknownHostException | SecurityException hostNotFound)
							{
								
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	private boolean matchesFqdn(String fqdn, X509Certificate cert)
	{
		final String functionName = "matchesFqdn";
		final boolean isFinestEnabled = log.isFinestEnabled();
		if(isFinestEnabled)
		{
			log.finest(functionName + ": entered.");
		}
		
		Collection<List<?>> sans = null;
		try
		{
			sans = cert.getSubjectAlternativeNames();
		}
		catch(CertificateParsingException e)
		{
			log.error(functionName + ":Couldn't get Subject Alternate Names. "
					+ "fqdn=" + fqdn
					+ ", cert=" + cert);
		}
		
		if(sans != null)
		{
			boolean sanExists = false;
			Iterator<List<?>> sansIter = sans.iterator();
			while(sansIter.hasNext())
			{
				List<?> sanList = sansIter.next();
				Integer altNameType = (Integer)sanList.get(0);
				if(altNameType.intValue() == GeneralName.dNSName)
				{
					String subjectAlternateName = (String)sanList.get(1);
					if(subjectAlternateName != null)
					{
						if(isMatched(fqdn, subjectAlternateName))
						{
							return true;
						}
					}
				}
				// Set for every entry of any type, so even a certificate with only IP entries
				// never reaches the common name fallback.
				sanExists = true;
			}
			if(sanExists)
			{
				return false;
			}
		}

		// Reached only when the certificate has no alternative name extension or it could not be
		// read.
		String commonName = extractCommonName(cert);
		if(commonName != null)
		{
			if(isMatched(fqdn, commonName))
			{
				return true;
			}
		}
		return false;
	}
	
	private boolean isMatched(String fqdn, String name)
	{
		return matchAllWildcards(fqdn, name);
	}
	
	private boolean matchAllWildcards(String fqdn, String name)
	{
		final String functionName = "matchAllWildcards";
		final boolean isFinestEnabled = log.isFinestEnabled();
		if(isFinestEnabled)
		{
			log.finest(functionName + ": entered. "
					+ "fqdn=" + fqdn
					+ ", name=" + name);
		}
		
		if(fqdn != null && name != null)
		{
			fqdn = fqdn.toLowerCase(Locale.ENGLISH);
			name = name.toLowerCase(Locale.ENGLISH);
			// StringTokenizer drops empty labels, so "a..b" counts as two labels.
			final StringTokenizer fqdnTokens = new StringTokenizer(fqdn,".");
			final StringTokenizer nameTokens = new StringTokenizer(name,".");

			if(fqdnTokens.countTokens() == nameTokens.countTokens())
			{
				// Checks for exhaustion before taking the next pair, so the result is true only
				// after every label pair matched; the first failing pair leaves the loop and
				// returns false.
				do
				{
					if(!fqdnTokens.hasMoreTokens())
					{
						return true;
					}
				}
				while(matchWildCards(fqdnTokens.nextToken(), nameTokens.nextToken()));
			}
		}
		else if(fqdn == null && name == null)
		{
			return true;
		}
		
		return false;
	}
	
	private boolean matchWildCards(String fqdn, String name)
	{
		final String functionName = "matchWildCards";
		final boolean isFinestEnabled = log.isFinestEnabled();
		
		if(isFinestEnabled)
		{
			log.finest(functionName + ": entered. "
					+ "fqdn=" + fqdn
					+ ", name=" + name);
		}
		
		if(fqdn != null && name != null)
		{
			int wildcardIndex = name.indexOf("*");
			if(wildcardIndex < 0)
			{
				return fqdn.equalsIgnoreCase(name);
			}
			else
			{
				boolean firstWildcard = true;
				while(wildcardIndex >= 0)
				{
					// Trace of name "f*o" against "foo": the prefix "f" is found at 0, leaving
					// fqdn "oo" and name "o"; no more '*', so "oo".endsWith("o") is true.
					String nameBeforeWildcard = name.substring(0, wildcardIndex);
					// Find the index of this substring in the fqdn.
					int fqdnIndex = fqdn.indexOf(nameBeforeWildcard);
					if(fqdnIndex < 0)
					{
						return false;
					}
					else if(firstWildcard && fqdnIndex != 0)
					{
						return false;
					}
					else
					{
						fqdn = fqdn.substring(fqdnIndex + nameBeforeWildcard.length());
						name = name.substring(wildcardIndex + 1);
						wildcardIndex = name.indexOf("*");
						firstWildcard = false;	
					}
				}
				// The text after the last '*' must end the label; a trailing '*' leaves an empty
				// suffix, which accepts anything.
				return fqdn.endsWith(name);
			}
		}
		else if(fqdn == null && name == null)
		{
			return true;
		}

		return false;
	}
	
	private String extractCommonName(X509Certificate cert)
	{
		final String functionName = "extractCommonName";
		String commonName = null;
		try
		{
			X500Name x500name = new JcaX509CertificateHolder(cert).getSubject();
			// Uses only the first CN value, turned into text with IETFUtils; an encoding failure
			// leaves commonName null, and matchesFqdn then returns false.
			RDN rdn = x500name.getRDNs(BCStyle.CN)[0];
			commonName = IETFUtils.valueToString(rdn.getFirst().getValue());
		}

		catch(CertificateEncodingException e)
		{
			log.error(functionName + ": Couldn't get Common Name. "
					+ "cert=" + cert);
		}
	
		return commonName;
	
	}
	
	private boolean isIpAddress(String ipAddressOrFqdn)
	{
		return IPAddress.isIPAddress(ipAddressOrFqdn);
	}
}
