/*
 * Writes the Kerberos files used for integrated Windows authentication. krb5.ini under
 * Constants.CATALINA_FILE_PATH is built from one IWAConfig or from every IWA-enabled server in a
 * list. jaas.conf in the install directory's tomcat folder has its login entries rewritten with
 * the service principal. All paths and the optional encryption types are read from system
 * properties once, at class load. applyIWAConfiguration writes krb5.ini, then jaas.conf;
 * resetIWAConfiguration deletes krb5.ini and the keytab and restores jaas.conf from its template.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.IWAConfig;
import com.jaltatia.cas.directory.ServerConfigParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Common Utility class for IWA to build krb5.ini and modify jaas.conf at runtime.
 *
 */
public final class IWAConfigUtils
{
  private static final Log LOGGER = LogFactory.getLog(IWAConfigUtils.class);
  /**
   * Bracketed section names, written in this order: libdefaults, realms, domain_realm.
   */
  private static final String[] HEADER_ARRAY = { "libdefaults", "realms", "domain_realm" };
  /**
   * Keys of the libdefaults section. Entries 2 and 3 are written only when the matching
   * encryption-type property is set.
   */
  private static final String[] TITLE_ARRAY = { "default_realm", "default_keytab_name", "default_tkt_enctypes",
          "default_tgs_enctypes", "forwardable", "dns_lookup_kdc" };

  private static final String PATH_SEPARATOR = "/";
  /**
   * Null when the property is absent, and then the key is left out of krb5.ini.
   */
  private static final String ENCRYPTION_TYPE_TKT = System.getProperty("com.jaltatia.cas.kerberos.enctypes.tkt");
  private static final String ENCRYPTION_TYPE_TGS = System.getProperty("com.jaltatia.cas.kerberos.enctypes.tgs");

  /**
   * Read once at class load, so later changes to the property do not affect the paths built below.
   */
  private static final String CAS_INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir");
  private static final String JAAS_CONF_FILE_PATH = CAS_INSTALL_DIR + PATH_SEPARATOR + "tomcat" + PATH_SEPARATOR;
  private static final String KRB_INI_FILE = Constants.CATALINA_FILE_PATH + "krb5.ini";
  private static final String JAAS_CONF_FILE = JAAS_CONF_FILE_PATH + "jaas.conf";
  private static final String JAAS_CONF_TEMPLATE_FILE = JAAS_CONF_FILE_PATH + "jaas.conf.template";

  /**
   * Four spaces, used to indent lines inside braces in both generated files.
   */
  private static final String TAB = "    ";

  private IWAConfigUtils() {

  }

  /**
   * Build the krb5.ini with kerberos configuration
   *
   * @param kerberosDetails
   * @throws IOException
   */
  public static void buildKrbConfigFile(final IWAConfig kerberosDetails) throws IOException {

    LOGGER.trace("Creating krb5.ini with kerberos configuration...");
    BufferedWriter bw = null;
    try {
      final StringBuilder sb = new StringBuilder();
      // Writes libdefaults first, so the realm and KDC settings follow the default realm and
      // keytab location.
      sb.append("[").append(HEADER_ARRAY[0]).append("]").append("\n");
      sb.append(TITLE_ARRAY[0]).append(" = ").append(kerberosDetails.getKerberosRealm()).append("\n");
      sb.append(TITLE_ARRAY[1]).append(" = ").append("FILE:").append(Constants.KEYTAB_FILE).append("\n");
      if (ENCRYPTION_TYPE_TKT != null) {
        sb.append(TITLE_ARRAY[2]).append(" = ").append(ENCRYPTION_TYPE_TKT).append("\n");
      }
      if (ENCRYPTION_TYPE_TGS != null) {
        sb.append(TITLE_ARRAY[3]).append(" = ").append(ENCRYPTION_TYPE_TGS).append("\n");
      }
      // forwardable and dns_lookup_kdc are written with no spaces around '=' and are each followed
      // by a blank line, unlike the keys above.
      sb.append(TITLE_ARRAY[4]).append("=").append(true).append("\n\n");
      sb.append(TITLE_ARRAY[5]).append("=").append(kerberosDetails.getUseSRVRecord()).append("\n\n");
      // Without SRV lookup, the KDC must be named explicitly. For example, realm EXAMPLE.COM with
      // host kdc.example.com and port 88 gives EXAMPLE.COM = { kdc = kdc.example.com:88 }.
      if (!kerberosDetails.getUseSRVRecord()) {
        sb.append("[").append(HEADER_ARRAY[1]).append("]").append("\n");
        sb.append(kerberosDetails.getKerberosRealm()).append(" = ").append("{\n").append(TAB).append("kdc = ")
                .append(kerberosDetails.getKdcFqdn()).append(":" + kerberosDetails.getKdcPort() + "\n}")
                .append("\n\n");
      }
      sb.append("[").append(HEADER_ARRAY[2]).append("]").append("\n");
      // Maps both the bare domain and its dot-prefixed form to the realm. For example, corp.local
      // and .corp.local cover the host itself and every host under it.
      sb.append(kerberosDetails.getDnsDomain()).append(" = ").append(kerberosDetails.getKerberosRealm()).append("\n");
      sb.append(".").append(kerberosDetails.getDnsDomain()).append(" = ")
              .append(kerberosDetails.getKerberosRealm()).append("\n");

      final String fileContents = sb.toString();
      final File file = new File(KRB_INI_FILE);
      // FileOutputStream truncates any existing krb5.ini, and the new content is written to it
      // directly.
      bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
      bw.write(fileContents);
    } catch (final IOException e) {
      LOGGER.error("Unable to create krb5.ini file.", e);
      // The error is logged and rethrown so the caller sees it, and the finally block still closes
      // the writer.
      throw e;
    } finally {
      CommonUtils.closeSafely(bw);
    }
  }

  /**
   * Build the krb5.ini with kerberos configuration (using ServerConfigParams list)
   *
   * @param authServerConfigList
   * @throws IOException
   */
  public static void buildKrbConfigFileFromList(final List<ServerConfigParams> authServerConfigList) throws IOException {

    LOGGER.trace("Creating krb5.ini with kerberos configuration...");
    BufferedWriter bw = null;
    try {
      StringBuilder sb = new StringBuilder();
      // The realm and domain entries are collected in separate builders, so entries from all
      // servers fall under one header each and are appended after libdefaults.
      StringBuilder sbRealm = new StringBuilder();
      sbRealm.append("[").append(HEADER_ARRAY[1]).append("]").append("\n");
      StringBuilder sbDomain = new StringBuilder();
      sbDomain.append("[").append(HEADER_ARRAY[2]).append("]").append("\n");
      // libdefaults, including default_realm and dns_lookup_kdc, comes only from the first server
      // that has an IWAConfig.
      boolean isFirstEntry = true;
      for (final ServerConfigParams authServerConfig : authServerConfigList) {
        // Null entries and servers without IWA support are skipped, and so are servers with no
        // additional params or no IWA config.
        boolean isIWAEnabled = authServerConfig == null ? false : authServerConfig.isIWASupport();
        if (isIWAEnabled) {
          AdditionalAuthParams additionalAuthParams = authServerConfig.getAdditionalAuthParams();
          IWAConfig kerberosDetails = additionalAuthParams == null ? null :
                  additionalAuthParams.getIwaConfig();
          if (kerberosDetails != null) {
            String kerberosRealm = kerberosDetails.getKerberosRealm();
            if (isFirstEntry) {
              sb.append("[").append(HEADER_ARRAY[0]).append("]").append("\n");
              sb.append(TITLE_ARRAY[0]).append(" = ").append(kerberosRealm).append("\n");
              sb.append(TITLE_ARRAY[1]).append(" = ").append("FILE:").append(Constants.KEYTAB_FILE).append("\n");
              if (ENCRYPTION_TYPE_TKT != null) {
                sb.append(TITLE_ARRAY[2]).append(" = ").append(ENCRYPTION_TYPE_TKT).append("\n");
              }
              if (ENCRYPTION_TYPE_TGS != null) {
                sb.append(TITLE_ARRAY[3]).append(" = ").append(ENCRYPTION_TYPE_TGS).append("\n");
              }
              sb.append(TITLE_ARRAY[4]).append("=").append(true).append("\n\n");
              sb.append(TITLE_ARRAY[5]).append("=").append(kerberosDetails.getUseSRVRecord()).append("\n\n");
              isFirstEntry = false;
            }
            // Each server not using SRV records adds its own KDC block under the shared [realms]
            // header.
            if (!kerberosDetails.getUseSRVRecord()) {
              sbRealm.append(kerberosRealm).append(" = ").append("{\n").append(TAB).append("kdc = ")
                      .append(kerberosDetails.getKdcFqdn()).append(":" + kerberosDetails.getKdcPort() + "\n}")
                      .append("\n\n");
            }
            sbDomain.append(kerberosDetails.getDnsDomain()).append(" = ").append(kerberosRealm).append("\n");
            sbDomain.append(".").append(kerberosDetails.getDnsDomain()).append(" = ").append(kerberosRealm)
                    .append("\n");
          }
        }
      }
      // If no server qualifies, the file holds only the empty [realms] and [domain_realm] headers
      // and no libdefaults section.
      sb.append(sbRealm.toString());
      sb.append(sbDomain.toString());

      final String fileContents = sb.toString();
      final File file = new File(KRB_INI_FILE);
      bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
      bw.write(fileContents);
    } catch (final IOException e) {
      LOGGER.error("Unable to create krb5.ini file.", e);
      throw e;
    } finally {
      CommonUtils.closeSafely(bw);
    }
  }

  /**
   * Modify jaas.conf with the service principal name of the kerberos configuration
   *
   * @param kerberosDetails
   * @throws IOException
   */
  public static void updateJaasConf(final IWAConfig kerberosDetails) throws IOException {
    LOGGER.trace("Updating jaas.conf with kerberos configuration...");

    // The JAAS entry names that the JDK's JGSS Kerberos code reads when initiating and when
    // accepting security contexts.
    final String krbInitiateTitle = "com.sun.security.jgss.krb5.initiate";
    final String krbAcceptTitle = "com.sun.security.jgss.krb5.accept";
    final String krb5LoginModule = "com.sun.security.auth.module.Krb5LoginModule";
    final String tomcatJMXLoginTitle = "TomcatJMXLogin";
    final String tomcatJMXLoginModule = "com.jaltatia.cas.login.TomcatJMXLoginModule";
    StringBuilder sb = new StringBuilder();
    sb.append(" { ").append("\n");
    sb.append(TAB).append(krb5LoginModule).append(" required").append("\n");
    sb.append(TAB).append("doNotPrompt=true").append("\n");
    sb.append(TAB).append("principal=\"").append(kerberosDetails.getServerPrincipalName()).append("@")
            .append(kerberosDetails.getKerberosRealm()).append("\"\n");
    sb.append(TAB).append("useKeyTab=true").append("\n");
    // The ';' after storeKey=true ends the module options, and "};" closes the entry.
    sb.append(TAB).append("storeKey=true").append(";\n");
    sb.append("};\n");

    final String contents = sb.toString();
    final File file = new File(JAAS_CONF_FILE);
    StringBuilder existingContent = new StringBuilder();
    /**
     * Keep only the first entry of the config file, dropping everything after its closing "};"
     */
    try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
      String current;
      // Lines are copied up to the first one ending in "};", and that line is left out. readLine
      // strips line breaks and none are added back, so the kept lines are joined into one. A
      // missing jaas.conf throws here, before anything is written.
      while ((current = br.readLine()) != null) {
        if (current.endsWith("};")) {
          break;
        }
        existingContent.append(current);
      }
    }
    // Closes the kept first entry in place of the dropped "};" line. If no line ended with "};",
    // the whole file is kept and a closing is still appended.
    existingContent.append("\n").append("};").append("\n\n");

    sb = new StringBuilder();
    sb.append(" { ").append("\n");
    sb.append(TAB).append(tomcatJMXLoginModule).append(" required").append(" debug=true;").append("\n");
    sb.append("};\n");
    final String tomcatJMXContents = sb.toString();
    // Appends TomcatJMXLogin, then the initiate entry, then the accept entry, in that order. Each
    // entry name runs straight into " { ", and the two Kerberos entries share the same body.
    final String contentToWrite = tomcatJMXLoginTitle + tomcatJMXContents + "\n" +krbInitiateTitle + contents + "\n" +krbAcceptTitle + contents;
    existingContent.append(contentToWrite);
    // The temp file is created in the same directory as jaas.conf, so the atomic move below stays
    // on one file system.
    final File tempFile = File.createTempFile("jaas.conf", ".tmp", new File(JAAS_CONF_FILE_PATH));
    // This FileUtils.write overload uses the platform default charset.
    FileUtils.write(tempFile, existingContent.toString());
    // ATOMIC_MOVE with REPLACE_EXISTING replaces jaas.conf in one step, so readers see either the
    // old content or the new.
    Files.move(tempFile.toPath(), file.toPath(),
            StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    LOGGER.trace("Updating of jaas.conf completed...");
  }

  /**
   * krb5.ini is written first. If that throws, jaas.conf is left untouched.
   */
  public static void applyIWAConfiguration(IWAConfig iwaConfig) throws IOException {
    buildKrbConfigFile(iwaConfig);
    updateJaasConf(iwaConfig);
  }

  /**
   * Only krb5.ini is rebuilt; jaas.conf is changed only through applyIWAConfigurationUpdateJaas or
   * applyIWAConfiguration.
   */
  public static void applyIWAConfigurationBuildKrb(List<ServerConfigParams> authServerConfigList) throws IOException {
    buildKrbConfigFileFromList(authServerConfigList);
  }

  public static void applyIWAConfigurationUpdateJaas(IWAConfig iwaConfig) throws IOException {
    updateJaasConf(iwaConfig);
  }

  /**
   * deleteQuietly ignores files that are already missing. A failed template copy is only logged
   * and does not reach the caller.
   */
  public static void resetIWAConfiguration() {
    FileUtils.deleteQuietly(new File(KRB_INI_FILE));
    FileUtils.deleteQuietly(new File(Constants.KEYTAB_FILE));
    try {
      // copyFile overwrites the current jaas.conf with the template's contents.
      FileUtils.copyFile(new File(JAAS_CONF_TEMPLATE_FILE), new File(JAAS_CONF_FILE));
    } catch(IOException e) {
      LOGGER.error("Could not reset jaas.conf file", e);
    }

  }
}
