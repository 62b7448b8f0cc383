/*
 * Accepts a multipart upload of a PKCS12 or PEM certificate and imports it into the system
 * keystore or truststore, chosen by a form flag. On success it pushes the store files to the
 * cluster and replies "#OK:<count>". doPost collects the form fields and obtains a StoreManager
 * from SecurityGateway, then dispatches to the PKCS12 or PEM importer. Those validate each
 * certificate and call the keystore or truststore helpers, which choose free alias suffixes and
 * report duplicates with DuplicatedException. Every failure path logs an UPDATE_KEYSTORE_FAILED
 * security event and sets an HTTP status with a plain-text reason.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oamp.common.CertificateType;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.InterfaceType;
import com.jaltatia.cas.security.keystore.KeyStoreManager;
import com.jaltatia.cas.security.keystore.SecurityGateway;
import com.jaltatia.cas.security.keystore.StoreManager;
import com.jaltatia.cas.security.keystore.TrustStoreManager;
import com.jaltatia.cas.security.keystore.configuration.StoreType;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateConvertor;
import com.jaltatia.cas.ssl.CertificateUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

public class ImportCertificateServlet extends HttpServlet {

	private static final Logger    LOGGER          = LoggerManager.getLogger(ImportCertificateServlet.class.getName());
	private static final EventLogger   SECURITY_LOGGER = LoggerManager.getSecurityLogger();
	private static final long      serialVersionUID = 1L;
	/**
	 * ISO-8859-1 maps every byte to one char and back, so binary PKCS12 data read as a String
	 * survives getBytes unchanged.
	 */
	private static final String    FILE_ENCODING    = StandardCharsets.ISO_8859_1.name();
	private static final String    MISSING_DATA_RESPONSE       = "Missing required data: ";
	private static final String    ACTION_TEXT      = "import certificate";
	private static final String    SUFFIX_SEPARATOR = "_";
	private static final String    TEXT_CONTENT     = "text/plain";
	private static final String    DUPLICATE_ERROR_FORMAT = "Certificate already added into %s under alias %s";
	/**
	 * One instance per servlet, shared by all concurrent requests.
	 */
	private final CertificateUtil certificateUtil   = new CertificateUtil();


	/**
	 *  Upload Certificate fail if file sent is neither PKCS12 or PEM
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		LOGGER.logBuilderInfo("doPost - uploading certificate");
		// Stays empty until the store is resolved, so failures during parsing log an empty store
		// name.
		String  storeName = "";
		ServletFileUpload upload           = new ServletFileUpload();
		String            certType         = null;
		String            cert             = null;
		String            key              = null;
		String            password         = null;
		String            alias            = null;
		boolean           isTruststore		= false;
		response.setContentType(TEXT_CONTENT);

		try {
			// The streaming iterator requires each item's content to be consumed before next();
			// readContent reads each one fully.
			FileItemIterator contentIn = upload.getItemIterator(request);

			// Parse out all request details.
			while (contentIn.hasNext()) {
				FileItemStream item = contentIn.next();
				// A repeated field name overwrites the earlier value.
				switch (item.getFieldName()) {
				case "certFile":
					cert = readContent(item);
					break;
				case "keyFile":
					key = readContent(item);
					break;
				case "password":
					password = readContent(item);
					break;
				case "certType":
					certType = readContent(item);
					break;
				case "alias":
					// Only the alias is trimmed; a whitespace-only alias therefore counts as empty
					// in the checks below.
					alias = readContent(item).trim();
					break;
				case "truststore":
					// Only "on", in any case, selects the truststore; an absent field leaves the
					// keystore.
					isTruststore = "on".equalsIgnoreCase(readContent(item));
					break;
				default:
					LOGGER.warn("Ignoring unexpected content: " + item.getFieldName());
					break;
				}
			}
			// The store is requested on behalf of this request, and an authorization refusal
			// surfaces as UnauthorizedOperationException, answered with 401.
			StoreManager storeManager = StoreManager.class.cast(SecurityGateway.getInstance()
					.requestInterface(request, isTruststore ? InterfaceType.TRUSTSTORE : InterfaceType.KEYSTORE, Component.SYSTEM));
			storeName = getKeystoreName(isTruststore);
			LOGGER.logBuilderInfo("Uploaded certType: ", certType);

			int certsImported;

			if (CommonUtils.isStringNullOrEmpty(cert)){
				setBadRequestResponse(request, response, MISSING_DATA_RESPONSE + "Certificate file cannot be null or empty.", storeName);
				return;
			}

			// A null or unrecognised type fails both comparisons and ends in the invalid-type bad
			// request.
			if (CertificateType.PKCS12.toString().equals(certType)){
				if (CommonUtils.isStringNullOrEmpty(password)){
					setBadRequestResponse(request, response, MISSING_DATA_RESPONSE + "Password cannot be null or empty.", storeName);
					return;
				}
				certsImported = importPKCS12Certificate(storeManager, cert, password, alias, isTruststore);
			}
			else
			{
				if (CertificateType.PEM.toString().equals(certType)) {
					// A private key is required only for a keystore import. PEM always needs an
					// alias, while PKCS12 may fall back to the entry aliases inside the file.
					if (!isTruststore && CommonUtils.isStringNullOrEmpty(key)){
						setBadRequestResponse(request, response, MISSING_DATA_RESPONSE + "Key file cannot be null or empty.", storeName);
						return;
					}
					if (CommonUtils.isStringNullOrEmpty(alias)){
						setBadRequestResponse(request, response, MISSING_DATA_RESPONSE + "Alias cannot be null or empty.", storeName);
						return;
					}
					certsImported = importPEMCertificate(storeManager, alias, cert, key, isTruststore);
				} else {
					setBadRequestResponse(request, response, "Invalid certificate type specified:" + certType, storeName);
					return;
				}
			}
			// Runs only after a successful import, before the success body is written.
			CasServiceImpl.pushFilesToClusterAndProcessResults(isTruststore ? InterfaceType.TRUSTSTORE : InterfaceType.KEYSTORE,
					Component.SYSTEM, storeManager.getCertificateFiles(), request.getRemoteUser());

			response.getWriter().print("#OK:" + certsImported);
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE, request.getRemoteUser(), storeName, ACTION_TEXT, null, null ,null));
			LOGGER.logBuilderInfo("doPost - certificate imported successfully");
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (FileUploadException | IOException e) {
			// Upload parsing and reading errors, including a wrong PKCS12 password reported by
			// KeyStore.load, are answered with 400.
			setExceptionResponse(request, response, HttpServletResponse.SC_BAD_REQUEST, "Failed to upload certificate", e, storeName);
			return;
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | CommonServerException | CASCertificateException e) {
			setExceptionResponse(request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to import certificate", e, storeName);
		} catch (UnauthorizedOperationException e1) {
			setExceptionResponse(request, response, HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized access", e1, storeName);
		}
	}

	/**
	 * Audits the rejection, then answers 400 with the reason as the body.
	 */
	private void setBadRequestResponse(HttpServletRequest request, HttpServletResponse response, String reason, String storeName) throws IOException {
		SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE_FAILED, request.getRemoteUser(), storeName, ACTION_TEXT, null, null, reason));
		LOGGER.logBuilderWarn(reason);
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		response.getWriter().println(reason);
	}

	/**
	 * Uses the exception message in both the audit event and the body; a failure to write the body
	 * is only logged.
	 */
	private void setExceptionResponse(HttpServletRequest request, HttpServletResponse response, int error, String reason, Exception e, String storeName) {
		SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.UPDATE_KEYSTORE_FAILED, request.getRemoteUser(), storeName, ACTION_TEXT, null, null, e.getMessage()));
		LOGGER.logException(e, reason, ": ", e);
		response.setStatus(error);
		try {
			response.getWriter().print(reason + ":\n" + e.getMessage());
		} catch (IOException e1) {
			LOGGER.logException(e1, "Failed to fill response: ", e1);
		}
	}

	/**
	 * Reads the whole item as text in ISO-8859-1; an empty item yields "".
	 */
	private String readContent(FileItemStream item) throws IOException {
		String out = "";
		try (StringWriter writer = new StringWriter();
				InputStream in = item.openStream()) {
			IOUtils.copy(in, writer, FILE_ENCODING);
			out = writer.toString();
		}
		return out;
	}

	/**
	 * Imports every entry of the PKCS12 file and returns how many store entries were written.
	 * Duplicates in one entry do not stop later entries. A duplicate error is raised only if
	 * nothing at all was imported.
	 */
	private int importPKCS12Certificate(StoreManager storeManager, String certData, String password, String requestedAlias, boolean isTruststore)
			throws KeyStoreException, NoSuchAlgorithmException,CertificateException, IOException, UnrecoverableKeyException,
	CommonServerException, CASCertificateException, UnauthorizedOperationException {

		KeyStore kspkcs12 = KeyStore.getInstance(StoreType.PKCS12.toString());

		kspkcs12.load(new ByteArrayInputStream(certData.getBytes(FILE_ENCODING)), password.toCharArray());

		int certsImported = 0;
		String duplicateFound = null;
		Enumeration<String> aliases = kspkcs12.aliases();
		int n = 0;
		while (aliases.hasMoreElements()) {
			Certificate[] chain;
			Key key;
			String alias = aliases.nextElement();
			// Any other entry aborts the whole import, even after earlier entries were already
			// written.
			if(!(kspkcs12.isKeyEntry(alias) || (isTruststore && kspkcs12.isCertificateEntry(alias)))) {
				// only key entries, or certificate entries for a truststore, can be imported
				throw new CommonServerException("Certificate file does not contain key data for alias " + alias);
			}
			// n is incremented here, so n == 1 below identifies the first accepted entry.
			LOGGER.logBuilderFine("Alias ", n++, ": ", alias);
			chain = kspkcs12.getCertificateChain(alias);
			// Certificate-only entries have no chain, so the single certificate stands in as a
			// one-element chain.
			if(chain == null) {
				chain = new Certificate[] {kspkcs12.getCertificate(alias)};
			}
			// A requested alias applies to every entry. Only the first entry may reuse it as-is,
			// so with "web" and two entries the second lands on "web_1" if that slot is free.
			String aliasToSet = CommonUtils.isStringNullOrEmpty(requestedAlias) ? alias : requestedAlias;
			// Only the entry's own certificate is checked for validity and critical extensions,
			// not the rest of its chain.
			X509Certificate certificate = (X509Certificate) kspkcs12.getCertificate(alias);

			try {
				certificateUtil.verifyCertificateValidity(certificate);
				certificateUtil.verifyUnsupportedCriticalExtension(certificate);
			} catch (CASCertificateException e) {
				LOGGER.logBuilderError("Certificate is not valid", e.getMessage());
				throw new CommonServerException(e.getMessage());
			}

			try {
				if (isTruststore){
					certsImported += importCertsIntoTruststore((TrustStoreManager)storeManager, aliasToSet, chain, (n == 1 && !CommonUtils.isStringNullOrEmpty(requestedAlias)));
				} else {
					key = kspkcs12.getKey(alias, password.toCharArray());
					certsImported += importCertsIntoKeystore((KeyStoreManager)storeManager, aliasToSet, chain, key, (n == 1 && !CommonUtils.isStringNullOrEmpty(requestedAlias)));
				}
			} catch (DuplicatedException e){
				if (duplicateFound == null) {
					duplicateFound = e.getDupAlias(); // keep the 1st dup certificate alias
				}
			}
		}

		if (duplicateFound != null && certsImported == 0) {
			throw new CASCertificateException(String.format(DUPLICATE_ERROR_FORMAT, getStoreMessageName(isTruststore), duplicateFound));
		}
		return certsImported;
	}

	/**
	 * Parses the PEM chain, validates every certificate before importing any, and writes them
	 * under the given alias, reusing it for the first slot. A duplicate here always becomes a
	 * CASCertificateException.
	 */
	private int importPEMCertificate(StoreManager storeManager, String alias, String certData, String keyData, boolean isTruststore)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException,
			UnrecoverableKeyException, CommonServerException, CASCertificateException, UnauthorizedOperationException {

		List<X509Certificate> certList;

		try {
			certList = CertificateConvertor.pemToX509Chain(new InputStreamReader(new ByteArrayInputStream(certData.getBytes(FILE_ENCODING))));
		} catch (CASCertificateException e) {
			throw new CommonServerException("Failed to fetch certificate from file", e);
		}

		if (certList.isEmpty()) {
			throw new CommonServerException("No certificate found in file provided");
		}

		for (Certificate cert : certList) {
			X509Certificate certificate = (X509Certificate)cert;
			try {
				certificateUtil.verifyCertificateValidity(certificate);
				certificateUtil.verifyUnsupportedCriticalExtension(certificate);
			} catch (CASCertificateException e) {
				LOGGER.logBuilderError("Certificate is not valid", e.getMessage());
				throw new CommonServerException(e.getMessage());
			}
		}

		int certsImported;

		try {
			if (isTruststore) {
				certsImported = importCertsIntoTruststore((TrustStoreManager)storeManager, alias, certList.toArray(new X509Certificate[0]), true);
			} else {
				PrivateKey key = null;
				try {
					// Unlike the certificate data, the key text is converted with the platform
					// default charset.
					key = CertificateConvertor.pemKeyToPrivateKey(new InputStreamReader(new ByteArrayInputStream(keyData.getBytes())));
				} catch (CASCertificateException e) {
					throw new CommonServerException("Failed to fetch key from file", e);
				}
				certsImported = importCertsIntoKeystore((KeyStoreManager)storeManager, alias, certList.toArray(new X509Certificate[0]), key, true);
			}
		} catch (DuplicatedException e) {
			throw new CASCertificateException(String.format(DUPLICATE_ERROR_FORMAT, getStoreMessageName(isTruststore), e.getDupAlias()));
		}
		return certsImported;
	}

	private String getKeystoreName(boolean isTruststore) {
		return isTruststore ? "CASTruststore" : "CASKeystore";
	}

	private String getStoreMessageName(boolean isTruststore) {
		return isTruststore ? "truststore" : "keystore";
	}

	/**
	 * Stores the whole chain plus key under one alias and returns 1. Without overwrite it takes
	 * the first free suffix. A duplicate is tolerated only when the first certificate already sits
	 * under the same alias, compared ignoring case, at suffix 0, which re-imports it in place.
	 */
	private int importCertsIntoKeystore(KeyStoreManager ksManager, String alias, Certificate[] certs, Key key, boolean overwrite)
			throws CASCertificateException, DuplicatedException{
		int index = 0;
		if (!overwrite){
			index = getAvaiableIndex(ksManager, alias, index);
		}
		// find duplicates. Return the alias of the first dup cert if they are under different alias
		// as requested alias
		String dupAlias = ksManager.findDuplicates(certs[0]);
		// Example: the certificate is stored under "Web" and the alias is "web" with overwrite,
		// giving index 0, so the import proceeds. Without overwrite "web" is taken, index becomes
		// 1 and the duplicate is thrown.
		if (dupAlias != null && (!dupAlias.equalsIgnoreCase(alias) || index != 0)) {
			throw new DuplicatedException(dupAlias);
		}

		// all set then do certificate import
		ksManager.importCertificate(getNameWithSuffix(alias, index), certs, key);
		return 1;
	}

	/**
	 * Imports only CA certificates, each under its own alias; non-CA certificates in the chain are
	 * skipped silently. Duplicates are skipped, and DuplicatedException is thrown only when
	 * nothing was imported.
	 */
	private int importCertsIntoTruststore(TrustStoreManager tsManager, String alias, Certificate[] certs, boolean overwriteFirst)
			throws CASCertificateException, DuplicatedException{
		int index = 0;
		int certsImported = 0;
		String duplicateFound = null;
		for (Certificate cert : certs) {
			if (isCACertificate(cert)) {
				// Only the first imported CA certificate can take the bare alias with
				// overwriteFirst. For example, alias "ca" with chain [leaf, root, intermediate]
				// skips the leaf, puts root at "ca", then searches from 1 for the intermediate,
				// giving "ca_1" if free.
				if (index > 0 || overwriteFirst == false) {
					index = getAvaiableIndex(tsManager, alias, index);
				}
				// find duplicates. Return the alias of the first dup cert if they are under different alias
				// as requested alias
				String dupAlias = tsManager.findDuplicates(cert);
				if (dupAlias != null && (!dupAlias.equalsIgnoreCase(alias) || index != 0)) {
					if (duplicateFound == null) {
						duplicateFound = dupAlias; // keep the 1st dup certificate alias
					}
				}
				else {
					tsManager.importCertificate(getNameWithSuffix(alias, index), cert);
					certsImported++;
					// Advances past the slot just used so the next CA certificate starts its
					// search after it.
					index++;
				}
			}
		}

		if (duplicateFound != null && certsImported == 0) {
			throw new DuplicatedException(duplicateFound);
		}
		return certsImported;
	}

	/**
	 * Probes alias, alias_1, alias_2 and so on from startingFrom. It returns the first index whose
	 * lookup yields an empty array or a null first element.
	 */
	private int getAvaiableIndex(StoreManager storeManager, String alias, int startingFrom) throws CASCertificateException{
		int index = startingFrom;
		while(true) {
			Certificate[] certsForAlias = storeManager.getCertificate(getNameWithSuffix(alias, index));
			if(certsForAlias.length < 1 || certsForAlias[0] == null) {
				return index;
			}
			++index;
		}
	}

	private String getNameWithSuffix(String alias, int index){
		// Index 0 is the bare alias; any other index appends "_" and the number, e.g. "ca_2".
		return (index == 0) ? alias : alias + SUFFIX_SEPARATOR + index;
	}

	private boolean isCACertificate(Certificate cert) throws CASCertificateException {
		if (cert instanceof X509Certificate) {
			// getBasicConstraints returns -1 for a certificate that is not a CA.
			return ((X509Certificate) cert).getBasicConstraints() != -1 ;
		} else {
			throw new CASCertificateException("Unsupported certificate format provided");
		}
	}

	/**
	 * Carries the alias under which an identical certificate already exists, so callers can report
	 * the first duplicate found.
	 */
	private class DuplicatedException extends Exception {

		private static final long serialVersionUID = -2005332471878328666L;
		String dupAlias;

		DuplicatedException(String dupAlias) {
			super();
			this.dupAlias = dupAlias;
		}

		String getDupAlias() {
			return dupAlias;
		}
	}
}
