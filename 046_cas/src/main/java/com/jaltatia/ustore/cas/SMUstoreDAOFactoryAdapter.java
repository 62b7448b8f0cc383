package com.jaltatia.ustore.cas;

import com.jaltatia.asm.datamgr.dao.ustore.factory.UstoreDAOFactory;
import com.jaltatia.cas.dao.cassandra.DataStoreAccess;
import com.jaltatia.cas.dao.cassandra.DataStoreAccessFactory;
import com.jaltatia.ustore.CassandraSSLOptions;

import javax.net.ssl.SSLContext;

/**
 * The SMUstoreDAOFactoryAdapter adapts SM UstoreDAOFactory to a DataStoreAccessFactory
 * providing the go between needed to be able to call callbacks from CAS in frameworks that 
 * are calling an SM Data Store API.
 */
public class SMUstoreDAOFactoryAdapter implements DataStoreAccessFactory {

	/**
	 * create a SMSessionDAOAdapter for CAS to use.
	 * 
	 * @param host String the host to connect to
	 * @param port int the port to connect to
	 * @param jmxPort int the jmx port to be used
	 * @param dbUsername String the username to use when accessing the database - can be null
	 * @param dbPassword String the password to use when accessing the database - can be null
	 * 
	 * @return DataStoreAccess the created SMSessionDAOAdapter for CAS
	 */
	public DataStoreAccess createDataStoreAccess(String host, int port, int jmxPort,
			String dbUsername, String dbPassword) {
		// The null keyspace selects the SM UserStore, per the SMSessionDAOAdapter constructor
		// docs.
		return new SMSessionDAOAdapter(host,port,jmxPort,dbUsername,dbPassword,null);
	}

	/**
	 * set up the SSL context for future usage, then create a 
	 * SMSessionDAOAdapter for CAS to use.
	 * 
	 * @param host String the host to connect to
	 * @param port int the port to connect to
	 * @param jmxPort int the jmx port to be used
	 * @param dbUsername String the username to use when accessing the database - can be null
	 * @param dbPassword String the password to use when accessing the database - can be null
	 * @param sslContext SSLContext the SSL context to use with the connection
	 * 
	 * @return DataStoreAccess the created SMSessionDAOAdapter for CAS
	 */
	public DataStoreAccess createDataStoreAccess(String host, int port, int jmxPort,
			String dbUsername, String dbPassword, SSLContext sslContext) {
		// The SSL options must be registered before the adapter is built, because its constructor
		// creates the SessionDAO at once through UstoreDAOFactory.
		setSSLContext(sslContext,host,port);
		return createDataStoreAccess(host,port,jmxPort,dbUsername,dbPassword);
	}

	/**
	 * create a SMSessionDAOAdapter for CAS to use.
	 * 
	 * @param host String the host to connect to
	 * @param port int the port to connect to
	 * @param jmxPort int the jmx port to be used
	 * @param dbUsername String the username to use when accessing the database - can be null
	 * @param dbPassword String the password to use when accessing the database - can be null
	 * @param keyspace String the keyspace to use for the prepared statements - can be null indicating SM UserStore
	 * 
	 * @return DataStoreAccess the created SMSessionDAOAdapter for CAS
	 */
	public DataStoreAccess createDataStoreAccess(String host, int port, int jmxPort,
			String dbUsername, String dbPassword, String keyspace) {
		return new SMSessionDAOAdapter(host,port,jmxPort,dbUsername,dbPassword,keyspace);
	}

	/**
	 * set up the SSL context for future usage, then create a 
	 * SMSessionDAOAdapter for CAS to use.
	 * 
	 * @param host String the host to connect to
	 * @param port int the port to connect to
	 * @param jmxPort int the jmx port to be used
	 * @param username String the username to use when accessing the database - can be null
	 * @param password String the password to use when accessing the database - can be null
	 * @param keyspace String the keyspace to use for the prepared statements - can be null indicating SM UserStore
	 * @param sslContext SSLContext the SSL context to use with the connection
	 * 
	 * @return DataStoreAccess the created SMSessionDAOAdapter for CAS
	 */
	public DataStoreAccess createDataStoreAccess(String host, int port, int jmxPort,
			String username, String password, String keyspace, SSLContext sslContext) {
		// Same ordering as above. The keyspace is passed through, so null again means SM
		// UserStore.
		setSSLContext(sslContext,host,port);
		return new SMSessionDAOAdapter(host,port,jmxPort,username,password,keyspace);
	}

	/**
	 * the SSL context to use with the connection to the cluster
	 * 
	 * @param sslContext SSLContext the context to use
	 */
	public void setSSLContext(SSLContext sslContext) {
		CassandraSSLOptions sslOptions = new CassandraSSLOptions(sslContext);
		// This registers default options statically on UstoreDAOFactory. They affect sessions it
		// creates afterwards, not just those made through this factory instance.
		UstoreDAOFactory.setDfltSSLOptions(sslOptions);		
	}

	/**
	 * the SSL context to use with the connection to the cluster and database
	 * 
	 * @param sslContext SSLContext the context to use
	 * @param host String the host to connect to
	 * @param port int the port to connect to
	 */
	public void setSSLContext(SSLContext sslContext, String host, int port) {
		CassandraSSLOptions sslOptions = new CassandraSSLOptions(sslContext);
		// These options are keyed by host and port, unlike the single-argument overload. A new
		// CassandraSSLOptions wraps the context on every call.
		UstoreDAOFactory.setDfltSSLOptions(host, port, sslOptions);		
	}

}
