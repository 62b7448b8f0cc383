package com.jaltatia.acs.common;

public interface Orchestrator<T> {
}
