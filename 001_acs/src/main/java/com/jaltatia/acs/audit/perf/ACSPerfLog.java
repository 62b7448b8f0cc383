package com.jaltatia.acs.audit.perf;

public class ACSPerfLog {
}
