package com.jaltatia.cas.logger;

/**
 * Operations logging helper class that writes one info line per operation.
 * 
 *
 */
public class OperationsLogger {

	// Response time in ms above which an operation is flagged as too long,
	// configurable via system property
	private static final int TOO_LONG_THRESHOLD = Integer.getInteger("com.jaltatia.cas.operation_threshold", 5000);

	private final Logger logger;

	/**
	 * Constructor to initialize the {@link OperationsLogger} with the logger
	 * to write to
	 * 
	 * @param logger
	 */
	public OperationsLogger(Logger logger) {
		this.logger = logger;
	}

	public void logOperation(String operation, Long startTime, Long endTime, String memberId, String jSessionId,
			Object... parameters) {

		Long responseTime = null;
		boolean tooLong = false;

		// A response time is computed only when both times are given, as endTime - startTime. The
		// flag is strictly greater than the threshold: with the default, 5000 is not flagged and
		// 5001 is.
		if (endTime != null && startTime != null) {
			responseTime = endTime - startTime;
			tooLong = (responseTime > TOO_LONG_THRESHOLD);
		}

		doLog(operation, responseTime, tooLong, memberId, jSessionId, null, parameters);
	}

	public void logOperationFailure(String operation, String memberId, String jSessionId, Object errorCode, Object... parameters) {

		// Failures never carry a response time or the tooLong flag.
		doLog(operation, null, false, memberId, jSessionId, errorCode, parameters);
	}

	private void doLog(String operation, Long responseTime, boolean tooLong, String memberId, String jSessionId, Object errorCode,
			Object... parameters) {

		// The line is built only when info is enabled. It looks like "[sess]:[user]:[op]:[response
		// 6001 ms]:[tooLong] p1p2". Null fields print as "null", and parameters are appended with
		// no separator.
		if (logger.isInfoEnabled()) {
			StringBuilder msg = new StringBuilder();

			// session id
			msg.append("[");
			msg.append(jSessionId);
			// user id
			msg.append("]:[");
			msg.append(memberId);
			// operation name
			msg.append("]:[");
			msg.append(operation);

			if (responseTime != null) {
				// responseTime=...
				msg.append("]:[response ");
				msg.append(responseTime);
				msg.append(" ms");

				if (tooLong) {
					msg.append("]:[tooLong");
				}
			}

			if (errorCode != null) {
				msg.append("]:[error ");
				msg.append(errorCode);
			}

			msg.append("] ");

			// Additional logging parameters
			for (Object p : parameters) {
				msg.append(p);
			}

			logger.info(msg.toString());
		}
	}
}
