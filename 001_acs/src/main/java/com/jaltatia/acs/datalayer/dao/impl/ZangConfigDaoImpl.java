package com.jaltatia.acs.datalayer.dao.impl;

public class ZangConfigDaoImpl {
}
