/*
 * Singleton that chooses the picture storage back end from the application.name system property:
 * the multimedia messaging application gets PictureSaverGluster and every other application gets
 * PictureSaverCassandra.
 */
package com.jaltatia.cas.directory.util;

import com.jaltatia.cas.directory.picture.saver.PictureSaver;
import com.jaltatia.cas.directory.picture.saver.PictureSaverCassandra;
import com.jaltatia.cas.directory.picture.saver.PictureSaverGluster;

/**
 * Returns the picture saver. Either Gluster or Cassandra picture saver
 * depending on the deployment.
 *  
 *
 */
public final class PictureStoreUtil {
	
	private PictureSaver pictureSaver;
    
    private static final PictureStoreUtil INSTANCE = new PictureStoreUtil();

    /**
     * Read once when the class loads, so later changes to the property do not change the choice; a
     * missing property selects the Cassandra saver.
     */
    private static final String APPLICATION_NAME = System.getProperty("application.name");
    
    private PictureStoreUtil() {
    }
  
    public static PictureStoreUtil getInstance() {
    return INSTANCE;
    }
    
    /**
     * Each call creates a new saver and stores it in the shared field, replacing the previous one.
     */
    public PictureSaver getPictureSaver() {
        
        if ("Jaltatia Multimedia Messaging".equalsIgnoreCase(APPLICATION_NAME)) {
            pictureSaver = new PictureSaverGluster();
        } else {
            pictureSaver = new PictureSaverCassandra();
        }
        
        return pictureSaver;
    }
}
