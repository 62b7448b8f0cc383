/*
 * Stores picture bytes in a Cassandra table keyed by a text picture id, and reads or deletes them
 * by that id. The constructor builds insert and select statements once, and save and
 * getUserPicture bind values to them on each call. delete instead builds a new statement for each
 * id. createInitialUpgradeSteps supplies the schema: a keyspace step followed by a table step with
 * a text key column and a blob data column.
 */
package com.jaltatia.cas.directory.picture.store;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 
 * Class for storing the picture
 */
public class PictureStore extends AbstractCassandraDataStoreBase {

    private static final Logger LOGGER = LoggerManager.getLogger(PictureStore.class.getName());
    /**
     * Prepared once in the constructor and reused by getUserPicture, which binds the picture id as
     * the only value.
     */
    private final CassandraPreparedStatement getPictureData;
    /**
     * Reused by save, which binds the id and then the data buffer, in the order of the bind
     * markers below.
     */
    private final CassandraPreparedStatement storePictureData;

    /**
     * Constructor
     * 
     * @param sessionFactory
     *            Session factory.
     */
    public PictureStore(SessionFactory sessionFactory) {
        super(sessionFactory);
        // The two bind markers follow the column order id, data, so any caller must pass values in
        // that same order.
        this.storePictureData = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(DirectoryConstants.KEYSPACE, DirectoryConstants.PICTURE_STORE_CF)
                .values(new String[] { DirectoryConstants.PICTURE_ID_COL, DirectoryConstants.PICTURE_DATA_COL },
                        new Object[] { QueryBuilder.bindMarker(), QueryBuilder.bindMarker() }));
        this.getPictureData = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(DirectoryConstants.KEYSPACE, DirectoryConstants.PICTURE_STORE_CF)
                .where(QueryBuilder.eq(DirectoryConstants.PICTURE_ID_COL, QueryBuilder.bindMarker())));
    }

    /**
     * Method for retrieving user picture
     * 
     * @param pictureID
     *            pictureID.
     * @return returns user picture.
     * @throws CommonDataStoreException
     */
    public byte[] getUserPicture(String pictureID) throws CommonDataStoreException {
        LOGGER.logBuilderFinest(new Object[] { "In getUserPicture: ", pictureID });
        // A null id is an error, not a miss, so callers can tell bad input apart from a picture
        // that is not stored.
        if (null == pictureID) {
            throw new CommonDataStoreException("Invalid input while retrieving picture");
        }

        ResultSet resultSet = executeBase(this.getPictureData, pictureID);
        Row row = getSingleRowBase(resultSet);
        // No row for the id gives null, the same result as a row whose data column is empty.
        if (row == null) {
            return null;
        }

        ByteBuffer bImage = row.getBytes(DirectoryConstants.PICTURE_DATA_COL);
        if (bImage == null) {
            return null;
        }
        // Copies only the remaining bytes; for example, a buffer with 5 bytes left yields a 5-byte
        // array.
        byte[] data = new byte[bImage.remaining()];
        // Reading through a duplicate leaves the position of the row's buffer unchanged, because a
        // duplicate has its own position.
        bImage.duplicate().get(data);
        return data;

    }

    /**
     * Method for deleting pictures
     * 
     * @param pictureIds
     *            list of picture IDs that are deleted.
     * @throws CommonDataStoreException
     */
    public void delete(List<String> pictureIds) throws CommonDataStoreException {
        LOGGER.logBuilderFinest(new Object[] { "Entering: delete() in PictureStore", pictureIds });

        // A null or empty list is rejected with an exception rather than treated as nothing to do.
        if (CommonUtils.isCollectionNullOrEmpty(pictureIds)) {
            throw new CommonDataStoreException("Invalid input while deleting picture");
        }

        // Runs one delete per id, in list order; a duplicate id just issues a second delete. If a
        // call throws, the ids after it are not deleted.
        for (String pictureId : pictureIds) {
            Statement statement = QueryBuilder.delete().from(DirectoryConstants.KEYSPACE, DirectoryConstants.PICTURE_STORE_CF).where(QueryBuilder.eq(DirectoryConstants.PICTURE_ID_COL, pictureId));
            executeBase(statement);
        }
        LOGGER.finest("Exiting: delete() in PictureStore");
    }

    /**
     * @param pictureId
     *            Picture id
     * @param imageStream
     *            Input stream of picture
     * @throws CommonDataStoreException
     */
    public void save(String pictureId, InputStream imageStream) throws CommonDataStoreException {
        LOGGER.finest("Entering: save() in PictureStore");

        // A null id or stream is rejected before anything is read.
        if (null == pictureId || null == imageStream) {
            throw new CommonDataStoreException("Invalid input while saving picture");
        }
        try {
            // Reads the whole stream into memory before the single write, so an empty stream
            // stores a zero-length blob.
            ByteBuffer buffer = ByteBuffer.wrap(IOUtils.toByteArray(imageStream));
            executeBase(this.storePictureData, pictureId, buffer);
        }
        catch (IOException ex) {
            LOGGER.error(ex.getMessage(), ex);
            throw new CommonDataStoreException("Exception while saving picture", ex);
        }

        LOGGER.finest("Exiting: save() in PictureStore");
    }

    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {

        List<UpgradeStep> upgradeSteps = new LinkedList<>();

        // The keyspace step ends at an intermediate version, resultingVersion plus "_a"; for
        // example, "2.0" gives "2.0_a".
        UpgradeStep commonDataKeyspaceStep = new AddKeyspaceUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a", DirectoryConstants.KEYSPACE);
        upgradeSteps.add(commonDataKeyspaceStep);

        // Starts at that intermediate version and ends at resultingVersion, so the table step can
        // only follow the keyspace step. The last argument makes pictureId the primary key.
        UpgradeStep pictureStoreTable = new AddTableUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion, DirectoryConstants.KEYSPACE, DirectoryConstants.PICTURE_STORE_CF,
                Arrays.asList(new ColumnDefinition(DirectoryConstants.PICTURE_ID_COL, DataType.text()), new ColumnDefinition(DirectoryConstants.PICTURE_DATA_COL, DataType.blob())),
                Arrays.asList(DirectoryConstants.PICTURE_ID_COL));
        upgradeSteps.add(pictureStoreTable);

        return upgradeSteps;
    }

}
