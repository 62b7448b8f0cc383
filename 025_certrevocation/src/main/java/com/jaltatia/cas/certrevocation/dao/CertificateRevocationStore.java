package com.jaltatia.cas.certrevocation.dao;

import com.jaltatia.cas.certrevocation.common.CertificateRevocationConfigurationDto;
import com.jaltatia.cas.common.CertRevocationServerCommunicationStatus;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.common.dto.CertificateRevocationSyncDto;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

/**
 * Obtain the shared instance from CertRevocationStoreHolder. Every method except the component
 * getters reports storage failures as CommonDataStoreException.
 */
public interface CertificateRevocationStore {
  /**
   * This API will be used to handle the CRUD operations on
   * Certificate_revocation_server table
   */

  public void saveServerRevocationDet(CertificateRevocationServerDto certRevocationServerDto) throws
          CommonDataStoreException;

  /**
   *
   * @return it will return all entries from certificate_revocation_server table.
   * @throws CommonDataStoreException
   */
  List<CertificateRevocationServerDto> getAllServers() throws CommonDataStoreException;

  /**
   *
   * @param serverNodeId
   * @return it will return entries from certificate_revocation_server table based on the nodeId passed.
   * @throws CommonDataStoreException
   */
  List<CertificateRevocationServerDto> getByServer(String serverNodeId) throws CommonDataStoreException;

  /**
   *
   * @param serverNodeId
   * @param fqdn
   * @return it will return entry from certificate_revocation_server table matching both nodeId and fqdn passed.
   * @throws CommonDataStoreException
   */
  CertificateRevocationServerDto getByServerAndServerFqdn(String serverNodeId, String fqdn) throws CommonDataStoreException;

  /**
   * Removes every certificate_revocation_server entry for the node, matching what getByServer
   * returns.
   */
  void deleteByServer(String serverNodeId) throws CommonDataStoreException;

  /**
   * Removes only the entry matching both the node id and the fqdn. Other fqdns of that node stay.
   */
  void deleteByServerAndServerFqdn(String serverNodeId, String fqdn) throws CommonDataStoreException;

  /**
   * This API will be used to handle the CRUD operations on
   * certificate_revocation_config table
   */

  CertificateRevocationConfigurationDto getCertificateRevocationConfig() throws CommonDataStoreException;

  /**
   * The stored validation and method strings are later matched against enum names exactly. Write
   * those names, or the DTO checks fall back to their defaults.
   */
  void updateCertificateRevocationConfig(CertificateRevocationConfigurationDto config) throws CommonDataStoreException;

  /**
   * Records the communication status of the single server entry keyed by node id and fqdn.
   */
  void updateServerExternalBlockStatus(String serverNodeId, String fqdn, CertRevocationServerCommunicationStatus status) throws CommonDataStoreException;

  /**
   *
   * @return it will return the COLLECTION and GENERATION status of different
   *         components.
   * @throws CommonDataStoreException
   */
  CertificateRevocationSyncDto getSyncStatus() throws CommonDataStoreException;

  /**
   * Save the Collection and Generation time passed in DTO
   * @param dto
   * @throws CommonDataStoreException
   */
  void saveSyncStatus(CertificateRevocationSyncDto dto) throws CommonDataStoreException;

  /**
   * Clear all the records from CAS_Common_Data.certificate_revocation_server_status table.
   * @throws CommonDataStoreException
   */
  void clearServerRevocationStatusTable() throws CommonDataStoreException;

  /**
   *
   * @return the component assigned to Spaces.
   */
  String getSpacesComponent();

  /**
   *
   * @return the component assigned to LDAP.
   */
  String getLDAPComponent();

  /**
   *
   * @return the component assigned to IView.
   */
  String getIViewComponent();

  /**
   *
   * @return the component assigned to SMGR.
   */
  String getSMGRComponent();

  /**
   * Removes all records from certificate revocation sync table.
   */
  void clearCertificateRevocationSyncConfigurationTable() throws CommonDataStoreException;
}
