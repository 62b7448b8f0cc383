/*
 * A lazily created singleton that transforms request bodies and reply lines. processRequest
 * hex-encodes the request, XORs it with a fresh random key, hex-encodes the result again, and
 * inserts the key in the middle. processResponse cuts the 64 characters around the midpoint out as
 * the key, then reverses the same steps. Any failure is wrapped as ERROR_PROCESSING_REQUEST or
 * ERROR_PROCESSING_RESPONSE.
 */
package com.jaltatia.weblm;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Singleton class to convert message sent between the WebLMClient and the WebLM server.
 */
public class WebLMClientUtil {

	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static WebLMClientUtil singleInstance = null;
	//To cache random value
	private static SecureRandom random = new SecureRandom();

	private WebLMClientUtil() {

	}

	/**
	 * Produce only single instance to maintain Singleton state.
	 * @return single instance of the class.
	 */
	public static synchronized WebLMClientUtil getInstance() {
		// The method is synchronized, so concurrent first calls still create a single instance.
		if (singleInstance == null) {
			if (singleInstance == null) {
				singleInstance = new WebLMClientUtil();
			}
		}
		return singleInstance;
	}

	/**
	 * Process outgoing request
	 * @param requestData encoded string
	 * @return encoded string with the key inserted in the middle
	 */
	public String processRequest(String requestData) throws LicenseException {

		try {
			// This LicenseException is caught below like any other Throwable, so its message
			// becomes the extra info of ERROR_PROCESSING_REQUEST.
			if (requestData == null || requestData.isEmpty()) {
				throw new LicenseException(LicenseException.INVALID_RESPONSE_FROM_SERVER);
			}
			String generatedString = generateString();
			// Each byte becomes two hex digits; for example, "a=1" becomes "613d31".
			String output = validateRequest(requestData);

			output = process(output, generatedString);
			// The XOR of two hex strings stays in ASCII, so this doubles the length again: n
			// request bytes give 4n characters.
			output = validate(output);
			StringBuilder sb = new StringBuilder();
			sb.append(output);
			//insert key in the middle of the output
			sb.insert(output.length() / 2, generatedString);
			return sb.toString();

		} catch (Throwable ex) {
			throw new LicenseException(LicenseException.ERROR_PROCESSING_REQUEST, ex.getMessage());
		}
	}

	/**
	 * Process incoming response
	 * @param responseData encoded string
	 * @return decrypted string
	 */
	public String processResponse(String responseData) throws LicenseException {

		try {
			if (responseData == null || responseData.isEmpty()) {
				throw new LicenseException(LicenseException.INVALID_RESPONSE_FROM_SERVER);
			}
			// A transformed reply holds only hex digits, so the characters "xni=" mean a
			// plain-text reply, which is reported as INCOMPATIBLE_SOFTWARE_VERSION inside the
			// wrapped error.
			if (responseData.contains("xni=")) {
				throw new LicenseException(LicenseException.INCOMPATIBLE_SOFTWARE_VERSION);
			}
			StringBuilder sb = new StringBuilder();
			//split output from key
			sb.append(responseData.substring(0, responseData.length() / 2 - 32));
			sb.append(responseData.substring(responseData.length() / 2 + 32));

			String output = validateResponse(sb.toString());
			output = process(output, responseData.substring(responseData.length() / 2 - 32, responseData.length() / 2 + 32));
			return validateResponse(output);

		} catch (Throwable ex) {
			throw new LicenseException(LicenseException.ERROR_PROCESSING_RESPONSE, ex.getMessage());
		}
	}

	/**
	 * XORs each character with the key character at i mod key length. Applying it twice with the
	 * same key restores the input, so the request and response paths share it.
	 */
	private String process(String input1, String input2) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input1.length(); i++) {
			char c = (char) ((int) input1.charAt(i) ^ (int) input2.charAt(i % input2.length()));
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Uses the platform default charset, and each byte becomes two lowercase hex digits with a
	 * leading zero when needed.
	 */
	private String validateRequest(String input) {

		StringBuilder output = new StringBuilder();
		for (byte b : input.getBytes()) {
			// convert byte to hex value
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1) {
				output.append('0');
			}
			output.append(hex);
		}
		return output.toString();
	}

	/**
	 * The inverse of the hex encoding: a trailing odd character is ignored, and a non-hex pair
	 * throws NumberFormatException, which the callers wrap.
	 */
	private String validateResponse(String input) {
		byte[] binary = new byte[input.length() / 2];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = (byte) Integer.parseInt(input.substring(2 * i, 2 * i + 2), 16);
		}
		String s = new String(binary);
		return s;
	}

	/**
	 * BigInteger drops leading zero digits, so zeros are added back until the length is twice the
	 * byte count. For example, bytes 05 41 give "541", which is padded to "0541".
	 */
	private String validate(String input) {

		byte[] array = (input).getBytes();
		//hex-encode the bytes
		BigInteger bi = new BigInteger(1, array);
		String output = bi.toString(16);
		//pad with additional 0 if needed.
		int paddingLength = array.length * 2 - output.length();
		if (paddingLength > 0) {
			return String.format("%0" + paddingLength + "d", 0) + output;
		} else {
			return output;
		}
	}

	/**
	 * Draws 32 characters from 36 lowercase letters and digits, then returns them hex-encoded, so
	 * the key is always 64 characters long.
	 */
	private String generateString() {
		//32 characters of fixed length.
		String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < 32; i++) {
			int randomIndex = random.nextInt(ALPHANUMERIC.length());
			sb.append(ALPHANUMERIC.charAt(randomIndex));
		}
		return validate(sb.toString());
	}
}
