package com.jaltatia.acs.datalayer.dao;

public interface PersonPhotoDAO {
}
