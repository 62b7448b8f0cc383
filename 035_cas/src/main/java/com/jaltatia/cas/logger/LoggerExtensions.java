package com.jaltatia.cas.logger;

/**
 * This class provides additional features for CLF Loggers that allow simpler
 * String builder logging without Message format raise log level check overhead.
 * 
 *
 */
public abstract class LoggerExtensions implements Logger {

	private static final String CLASS_NAME = LoggerExtensions.class.getSimpleName();
	/**
	 * Read once per instance at construction, so changing the property later does not affect
	 * existing loggers.
	 */
	private final String APPLICATIONS_NAME = System.getProperty("application.name");
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logBuilderFinest(Object... msgParts) {
		// The level is tested before argsToString, so the join costs nothing when the level is
		// off.
		if (isFinestEnabled()) {
			finest(argsToString(msgParts));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logBuilderFiner(Object... msgParts) {
		if (isFinerEnabled()) {
			finer(argsToString(msgParts));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logBuilderFine(Object... msgParts) {
		if (isFineEnabled()) {
			fine(argsToString(msgParts));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logBuilderInfo(Object... msgParts) {
		if (isInfoEnabled()) {
			info(argsToString(msgParts));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logBuilderWarn(Object... msgParts) {
		if (isWarnEnabled()) {
			warn(argsToString(msgParts));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logBuilderError(Object... msgParts) {
		if (isErrorEnabled()) {
			error(argsToString(msgParts));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logBuilderFatal(Object... msgParts) {
		if (isFatalEnabled()) {
			fatal(argsToString(msgParts));
		}
	}

	/**
	 * The parts go through the error level check and the trace through the fine check, so either
	 * can be suppressed independently.
	 */
	@Override
	public void logException(Throwable exception, Object... msgParts) {

		// Log always "as error" within the caller class context
		logBuilderError(msgParts);
		// Log the Stack Trace as it came from the log method as "fine"
		// level and called with generic message
		fine("Exception stack trace", exception);
	}

	/**
	 * 
	 * @param ste
	 * @return <code>true</code> if this {@link StackTraceElement} should be
	 *         ignored (ie: it is an internal trace element that will only show
	 *         useless logger helper method calls on the log trace)
	 */
	protected boolean ignoreStackElement(StackTraceElement ste) {
		// Matches on the file-name prefix, so every frame compiled from LoggerExtensions.java is
		// skipped.
		return ste.getFileName().startsWith(CLASS_NAME);
	}

	private String argsToString(Object... msgParts) {
		StringBuilder s = new StringBuilder();
		// For this application name (compared ignoring case), parts are separated by single
		// spaces. A part gets a leading space unless it already starts with one, and null becomes
		// "null". For example ("a", " b", null) gives "a b null" after trim. Other applications
		// get plain concatenation with no separator.
		if(APPLICATIONS_NAME != null && APPLICATIONS_NAME.equalsIgnoreCase("Jaltatia Aura Device Services")) {
			
			for (Object arg : msgParts) {
				String strArg = arg == null ? " null" : arg.toString();
				
				if (strArg.length() == 0 || strArg.charAt(0) != ' ') {
					s.append(' ');
				}
				
				s.append(strArg);
			}
			return s.toString().trim();
		} else {
			for (Object arg : msgParts) {
				s.append(arg);
			}
			
			return s.toString();
		}
	}
}
