package com.jaltatia.acs.bootstrap.context;

public class AcsContext {
}
