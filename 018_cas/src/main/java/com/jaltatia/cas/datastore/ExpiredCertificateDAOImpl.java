/*
 * Stores and reads the certificate-expiry findings of the certificate audit, one row per interface
 * name. The constructor builds four prepared statements once from QueryBuilder against
 * Constants.KEY_SPACE. Every public method then runs one of them through the inherited
 * executeBase, binding its arguments in the order of the bind markers. Reads map columns through
 * getStringColumnValue and writes pass straight through. Nothing is cached between calls, so each
 * method sees the table as it is when called.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.common.ExpiredCertDetails;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Certificates that have expired or are about to, as found by the certificate audit: one row
 * per interface (certificate store) in the Cassandra table {@value #TABLE}.
 */
public class ExpiredCertificateDAOImpl extends AbstractCassandraDataStoreBase {

    public static final String TABLE = "expired_certificate_details";
    /**
     * Column names shared by the statements and by the row mapping; the interface name is the
     * column that selectStatus and delete filter on and that each insert overwrites by.
     */
    static final String INTERFACE_NAME = "interface_name";
    static final String EXPIRY_STATUS = "expiry_status";
    static final String ISSUER = "issuer";
    static final String SUBJECT = "subject";
    static final String EXPIRY_DATE = "expiry_date";

    private final CassandraPreparedStatement selectAll;
    private final CassandraPreparedStatement selectStatus;
    private final CassandraPreparedStatement insert;
    private final CassandraPreparedStatement delete;

    public ExpiredCertificateDAOImpl() {
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public ExpiredCertificateDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        String ks = Constants.KEY_SPACE;
        selectAll = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(ks, TABLE));
        selectStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(EXPIRY_STATUS).from(ks, TABLE)
                .where(QueryBuilder.eq(INTERFACE_NAME, QueryBuilder.bindMarker())));
        // The five markers are bound by position in saveCertDetails as interface name, status,
        // issuer, subject, expiry date; reordering the value calls here means reordering that call
        // too.
        insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(ks, TABLE)
                .value(INTERFACE_NAME, QueryBuilder.bindMarker()).value(EXPIRY_STATUS, QueryBuilder.bindMarker())
                .value(ISSUER, QueryBuilder.bindMarker()).value(SUBJECT, QueryBuilder.bindMarker())
                .value(EXPIRY_DATE, QueryBuilder.bindMarker()));
        delete = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(ks, TABLE)
                .where(QueryBuilder.eq(INTERFACE_NAME, QueryBuilder.bindMarker())));
    }

    /** Every recorded certificate, ordered by interface name. */
    public List<ExpiredCertDetails> getAllCertExpiryStatus() throws CommonDataStoreException {
        List<ExpiredCertDetails> result = new ArrayList<>();
        // A full-table read, so rows arrive in Cassandra's own order rather than by name; that is
        // why the list is sorted before it is returned.
        for (Row row : executeBase(selectAll)) {
            ExpiredCertDetails details = new ExpiredCertDetails();
            // The interface name is read with row.getString, while the other columns go through
            // the inherited getStringColumnValue helper.
            details.setInterfaceName(row.getString(INTERFACE_NAME));
            details.setExpiryStatus(getStringColumnValue(row, EXPIRY_STATUS));
            details.setIssuer(getStringColumnValue(row, ISSUER));
            details.setSubject(getStringColumnValue(row, SUBJECT));
            details.setExpiryDate(getStringColumnValue(row, EXPIRY_DATE));
            result.add(details);
        }
        // Sorts in memory by interface name; for example, rows arriving as ifB, ifA are returned
        // as ifA, ifB.
        result.sort(Comparator.comparing(ExpiredCertDetails::getInterfaceName));
        return result;
    }

    /** The recorded status ("expired" or "to_be_expired") of the interface; null if none. */
    public String getSpecificInterfaceExpiryStatus(String interfaceName) throws CommonDataStoreException {
        // A single keyed read: getSingleRowBase picks the one row, or none, and the status column
        // is taken from it.
        return getStringColumnValue(getSingleRowBase(executeBase(selectStatus, interfaceName)), EXPIRY_STATUS);
    }

    /** Records the certificate of the interface, replacing the interface's earlier record. */
    public void saveCertDetails(ExpiredCertDetails details) throws CommonDataStoreException {
        // A Cassandra insert is an upsert, so a second save for the same interface overwrites all
        // five columns, and any field left null in details is written as null.
        executeBase(insert, details.getInterfaceName(), details.getExpiryStatus(), details.getIssuer(),
                details.getSubject(), details.getExpiryDate());
    }

    public void deleteCertDetailsByInterface(String interfaceName) throws CommonDataStoreException {
        // Removes the interface's whole row; in Cassandra, deleting a key that has no row is not
        // an error.
        executeBase(delete, interfaceName);
    }
}
