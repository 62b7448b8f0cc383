/*
 * Turns a CSV of users into LDAP entry data. convertCSVToLDIF reads the header row to fix the
 * layout (four to six columns, the fifth and sixth being Image and/or Department), then checks
 * each data row, builds an OpenLdapDTO and a list of JNDI attributes, and stores that list in the
 * caller's attributeMap under the DN from entryDn. If asked, it then hands the collected DTOs to
 * generateLDIFFile, which writes one add record per user and uses ldifAttribute to encode each
 * value. Photos come from the caller's imageMap, keyed by the file name in the Image column, and
 * main drives the whole conversion from command-line arguments.
 */
package com.jaltatia.acs.openldap.util;

import au.com.bytecode.opencsv.CSVReader;

import com.jaltatia.acs.openldap.common.OpenLdapDTO;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.validation.ValidatorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.ldap.Rdn;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Utility class for openldap.
 *
 */
public class OpenLdapUtils
{
    private static final Logger LOGGER = LoggerManager.getLogger(OpenLdapUtils.class.getName());
    private static final String MAIL = "mail";
    private static final String PHONENUMBER = "telephoneNumber";
    private static final String SN = "sn";
    private static final String DN = "dn";
    private static final String CN = "cn";
    private static final String CNEQUALS = "cn=";
    private static final String OBJECT_CLASS = "objectClass";
    private static final String JPEG_PHOTO = "jpegPhoto";
    private static final String INETORGPERSON = "inetOrgPerson";
    private static final String CHANGETYPE = "changetype";
    private static final String UID = "uid";
    private static final String GIVENNAME = "givenName";
    private static final String ADD = "add";
    private static final String COLON = ":";
    private static final String NEWLINE = "\n";
    private static final String COMMA = ",";
    private static final String DISPLAYNAME = "displayName";
    private static final String GIVEN_NAME = "Given Name";
    private static final String LAST_NAME = "Last Name";
    private static final String EMAIL_ADDRESS = "Email Address";
    private static final String PHONE_NUMBER = "Phone Number";
    private static final String IMAGE = "Image";
    private static final String DEPARTMENT = "Department";
    private static final String DEPARTMENTNUMBER = "departmentNumber";
    /**
     * Allows an optional leading group such as "(+44)" or "+1", then only digits, parentheses and
     * spaces; it also matches strings with no digits and unbalanced parentheses, which the digit
     * regex and checkForBalancedParantheses reject separately.
     */
    private static final Pattern phonePattern = Pattern.compile("^(\\(?\\+?[0-9]*\\)?)?[0-9() ]*$");
    /**
     * Boolean.getBoolean is true only when this JVM system property equals "true", ignoring case;
     * the per-row phone format checks run only while it is false.
     */
    private static final boolean validatePhone = Boolean.getBoolean("com.jaltatia.acs.phonenumber.validate");

    /**
     * Convenience method to convert the given CSV File to LDIF file and generate a dto for the same.
     *
     * @param csvFile                   provided to the method *
     * @param ou                        Organization unit where we want to add
     * @param filePath                  Path to the ldif file
     * @param ldifFile                  boolean to check if ldif file needs to be generated
     * @param attributeMap              the index map for the cns and their attributes
     * @param imageMap                  images map for the email address and the file path.
     *
     * @throws IOException
     *                                  if there are problems with reading a file.
     * @throws FileUploadException
     *                                  if uploaded file does not conform standard otp csv format.
     */
    public static File convertCSVToLDIF(final CSVReader csvFile, String ou, final String filePath, final boolean ldifFile,  Map<String, List<Attribute>> attributeMap,
                                                       Map<String, byte[]> imageMap)
            throws IOException,FileUploadException
    {
        BufferedReader br = null;
        PrintStream out = null;
        // Zero-based row index: row 0 is the header, so "row no." in error messages counts data
        // rows from 1.
        int count = 0;
        // Column count fixed by the header; every data row must have exactly this many cells.
        int length = 0;
        // Set from the header so data rows know where the department sits: with five columns the
        // fifth can be Image or Department, and with six it is always the sixth.
        boolean hasDepartment5thColumn = false;
        boolean hasDepartment6thColumn = false;

        try
        {
            List<OpenLdapDTO> listofDTO = new ArrayList<>();
            // All rows are read into memory first; an empty CSV runs no iterations, giving either
            // an LDIF with no records or a null return.
            final List<String[]> columns = csvFile.readAll();
            for (String[] column : columns)
            {
                if(count == 0 )
                {
                    if(column.length < 4 )
                    {
                        throw new FileUploadException("No.of Columns in CSV are less than 4");
                    }

                    if (column.length == 4)
                    {
                        length = 4;
                        if((CommonUtils.areStringsNullOrEmpty(column[0],column[1],column[2],column[3])) || !(column[0].trim().equalsIgnoreCase(GIVEN_NAME))
                      || !(column[1].trim().equalsIgnoreCase(LAST_NAME)) ||
                        !(column[2].trim().equalsIgnoreCase(EMAIL_ADDRESS)) || !(column[3].trim().equalsIgnoreCase(PHONE_NUMBER)) )
                        {
                            throw new FileUploadException("First row in the csv must have the attribute name labels specifically these and in the order of  : Given Name , Last Name , Email Address , Phone Number");
                        }
                    }

                    if (column.length == 5)
                    {
                        length = 5;
                        // && binds tighter than ||, so the last test fails only when the fifth
                        // label is neither Image nor Department.
                        if((CommonUtils.areStringsNullOrEmpty(column[0], column[1], column[2], column[3], column[4])) || !(column[0].trim().equalsIgnoreCase(GIVEN_NAME))
                  || !(column[1].trim().equalsIgnoreCase(LAST_NAME)) ||
                  !(column[2].trim().equalsIgnoreCase(EMAIL_ADDRESS)) || !(column[3].trim().equalsIgnoreCase(PHONE_NUMBER))
                  || !(column[4].trim().equalsIgnoreCase(IMAGE)) && !(column[4].trim().equalsIgnoreCase(DEPARTMENT)))
                        {
                            throw new FileUploadException("First row in the csv must have the attribute name labels specifically these and in the order of  : Given Name , Last Name , Email Address , Phone Number , Image/Department");
                        }

                        if (column[4].trim().equalsIgnoreCase(DEPARTMENT))
                        {
                            hasDepartment5thColumn = true;
                        }
                    }

                    if (column.length == 6)
                    {
                        length = 6;
                        // With six columns the order is fixed: the fifth label must be Image and
                        // the sixth Department.
                        if((CommonUtils.areStringsNullOrEmpty(column[0], column[1], column[2], column[3], column[4], column[5])) || !(column[0].trim().equalsIgnoreCase(GIVEN_NAME))
                                || !(column[1].trim().equalsIgnoreCase(LAST_NAME)) ||
                                !(column[2].trim().equalsIgnoreCase(EMAIL_ADDRESS)) || !(column[3].trim().equalsIgnoreCase(PHONE_NUMBER))
                                || !(column[4].trim().equalsIgnoreCase(IMAGE)) || !(column[5].trim().equalsIgnoreCase(DEPARTMENT)))
                        {
                            throw new FileUploadException("First row in the csv must have the attribute name labels specifically these and in the order of  : Given Name , Last Name , Email Address , Phone Number , Image , Department" );
                        }

                        if (column[5].trim().equalsIgnoreCase(DEPARTMENT))
                        {
                            hasDepartment6thColumn = true;
                        }
                    }

                    // The four-, five- and six-column branches above do nothing for a wider
                    // header, so it is rejected here.
                    if (column.length > 6)
                    {
                        throw new FileUploadException("No.of Columns in CSV are greater than 6");
                    }
                }

                if(count > 0)
                {
                    List<Attribute> listAttr = new ArrayList<>();
                    // A blank line stops the loop, so any rows after it are neither checked nor
                    // added.
                    if ((column.length == 1) && CommonUtils.isStringNullOrEmpty(column[0]))
                    {
                        // we probably are at the last line of the csv.
                        break;
                    }

                    // For example, with a five-column header a row of four cells fails as "less
                    // than 5" and a row of six fails as "greater than 5".
                    if (length != column.length)
                    {
                        if (column.length < length)
                        {
                            throw new FileUploadException("No.of Columns in row no. " + count + " are less than " + length);
                        }
                        throw new FileUploadException("No.of Columns in row no. " + count + " are greater than " + length);
                    }

                    String uniqueid = getLocalPartOfEmail(column[2]);
                    String imageFilePath = null;
                    String department = null;
                    byte[] image = null;

                    // An image column exists with six columns, or with five when the fifth is not
                    // Department; if imageMap is null that column is ignored and no photo is
                    // attached.
                    if (((length == 5 && !hasDepartment5thColumn) || (length == 6)) && imageMap != null)
                    {
                        // A non-empty file name must be a key of imageMap, while an empty cell
                        // just means no photo; this lookup runs before the checks below, so a
                        // missing image is reported before other errors in the same row.
                        if (!CommonUtils.isStringNullOrEmpty(column[4]) && !imageMap.containsKey(column[4]))
                        {
                           throw new FileUploadException("Image for user: " + column[2] + " is not present in images folder");
                        }
                        else if (!CommonUtils.isStringNullOrEmpty(column[4]))
                        {
                            image = imageMap.get(column[4]);
                        }
                    }

                    if(hasDepartment5thColumn)
                    {
                        department = column[4];
                    }

                    if(hasDepartment6thColumn)
                    {
                        department = column[5];
                    }

                    if (CommonUtils.isStringNullOrEmpty(column[0]))
                    {
                        throw new FileUploadException("Given Name is empty for user with email address : " + column[2]);
                    }

                    if (CommonUtils.isAnyStringsNullOrEmpty(column[1], column[2]))
                    {
                        throw new FileUploadException(" One or more Last Name and Email Adrresses are empty");
                    }

                    if (CommonUtils.isStringNullOrEmpty(column[3]))
                    {
                        throw new FileUploadException("Phone Number is empty for user with email address : " + column[2]);
                    }

                    // A phone number must contain a digit, match phonePattern and have balanced
                    // parentheses: "(555) 0100" passes, while "555) 0100" fails the balance check.
                    if (!validatePhone && !CommonUtils.isStringNullOrEmpty(column[3]))
                    {
                        if ((!column[3].matches(".*\\d+.*") || !phonePattern.matcher(column[3]).matches() || !checkForBalancedParantheses(column[3])))
                        {
                            throw new FileUploadException("One or more Phone Numbers are not valid like: " + column[3]);
                        }
                    }

                    if (!ValidatorUtil.isValidEmail(column[2]))
                    {
                        throw new FileUploadException("One or more Email Addresses are not valid like: " + column[2]);
                    }

                    // The argument order differs from the column order: email, phone, given name,
                    // last name, uid, department.
                    OpenLdapDTO openLdapDTO = new OpenLdapDTO(column[2],column[3], column[0], column[1], uniqueid, department,imageFilePath, image);
                    LOGGER.logBuilderInfo("openldap dto", column[2], column[3],column[0]);


                    Attribute givenName = new BasicAttribute(GIVENNAME, openLdapDTO.getGivenName());
                    LOGGER.logBuilderFinest("Adding the givenName in object list ", givenName);
                    listAttr.add(givenName);

                    Attribute sn = new BasicAttribute(SN, openLdapDTO.getLastName());
                    LOGGER.logBuilderFinest("Adding the sn in object list ", sn);
                    listAttr.add(sn);

                    Attribute mail = new BasicAttribute(MAIL, openLdapDTO.getEmail());
                    LOGGER.logBuilderFinest("Adding the mail in object list ", mail);
                    listAttr.add(mail);

                    Attribute phone = new BasicAttribute(PHONENUMBER, openLdapDTO.getTelephoneNumber());
                    LOGGER.logBuilderFinest("Adding the phonenumber in object list ", phone);
                    listAttr.add(phone);

                    // departmentNumber is added even when there is no Department column or its
                    // cell is empty, and then it carries a null value.
                    Attribute departmentattr = new BasicAttribute(DEPARTMENTNUMBER, openLdapDTO.getDepartment());
                    LOGGER.logBuilderFinest("Adding department in object list ", openLdapDTO.getDepartment());
                    listAttr.add(departmentattr);

                    Attribute oc = new BasicAttribute(OBJECT_CLASS);
                    oc.add(INETORGPERSON);
                    listAttr.add(oc);

                    Attribute uid = new BasicAttribute(UID,openLdapDTO.getUid());
                    listAttr.add(uid);

                    String firstName = openLdapDTO.getGivenName();
                    String lastName =  openLdapDTO.getLastName();
                    String displayName = "";
                    // Produces "Last,Given", for example "Doe,Jane" from given name "Jane" and
                    // last name "Doe"; if either name is empty it stays "".
                    if (!CommonUtils.isStringNullOrEmpty(firstName) && !CommonUtils.isStringNullOrEmpty(lastName))
                    {
                        if (!CommonUtils.isStringNullOrEmpty(firstName))
                        {
                            displayName = lastName + COMMA + firstName;
                        }
                        else
                        {
                            displayName = lastName;
                        }
                    }

                    Attribute displayNameAttr = new BasicAttribute(DISPLAYNAME,displayName);
                    listAttr.add(displayNameAttr);
                    LOGGER.logBuilderFinest("Adding the displayName in object list ", displayName);
                    LOGGER.finest("Adding the non encoded image " +openLdapDTO.getImage() );


                    // jpegPhoto holds the raw bytes, taken as a fresh copy from getImage, or a
                    // null value when the user has no photo.
                    Attribute jpegImage = new BasicAttribute(JPEG_PHOTO, openLdapDTO.getImage() );
                    listAttr.add(jpegImage);

                    // The map is keyed by DN, so two rows whose emails share a local part replace
                    // each other here, while listofDTO keeps both rows.
                    attributeMap.put(entryDn(openLdapDTO.getUid(), ou), listAttr);
                    listofDTO.add(openLdapDTO);

                }
                count++;

            }
            // When ldifFile is false the attributes are still collected in attributeMap, and the
            // method falls through to return null.
            if(ldifFile)
            {
                File newFile = new File(filePath);
                newFile = generateLDIFFile(listofDTO, newFile, ou);
                LOGGER.info("File generation is complete");
                return newFile;
            }
            else
            {
                LOGGER.info("File generation is not needed");
            }
        }
        catch (FileUploadException e) {
            LOGGER.logException(e);
            throw e;
        } catch (IOException e)
        {
            LOGGER.logException(e,"Unable to convert csv to LDIF",e);
            throw e;
        }
        finally
        {

            CommonUtils.closeSafely(out);
            CommonUtils.closeSafely(br);

        }
        return null;
    }

    /**
     * Writes the DTOs in list order to newFile's absolute path, replacing any existing content,
     * and returns the same File. Each record holds only dn, changetype, objectClass, uid,
     * givenName, sn, mail and telephoneNumber, so department and photo stay in attributeMap alone.
     */
    public static File generateLDIFFile(List<OpenLdapDTO> list, File newFile, String ou) throws FileNotFoundException
    {
        PrintStream out = null;
        try
        {
            out = new PrintStream(new FileOutputStream(newFile.getAbsolutePath()));
            for (OpenLdapDTO dto : list )
            {
                // The changetype line ends in "\r\n" while the other lines use "\n"; println adds
                // the platform line separator after telephoneNumber.
                out.println((ldifAttribute(DN, entryDn(dto.getUid(), ou)) +NEWLINE + CHANGETYPE + COLON + ADD + "\r" + NEWLINE + OBJECT_CLASS + COLON + INETORGPERSON + NEWLINE + ldifAttribute(UID, dto.getUid()) + NEWLINE+ ldifAttribute(GIVENNAME, dto.getGivenName()) +NEWLINE + ldifAttribute(SN, dto.getLastName()) +NEWLINE+
                         ldifAttribute(MAIL, dto.getEmail())+NEWLINE+ ldifAttribute(PHONENUMBER, dto.getTelephoneNumber())
                        ));
                // This extra println leaves blank lines after each record, which LDIF needs to
                // separate entries.
                out.println(NEWLINE);
                LOGGER.logBuilderInfo("Writing to the file now");
             }
            out.flush();
        }
        catch (FileNotFoundException e)
        {
            LOGGER.logException(e,"Unable to convert csv to LDIF",e);
            throw e;
        }
        finally {
            CommonUtils.closeSafely(out);
        }
        return newFile;
    }


    /**
     * Only the uid is escaped with Rdn.escapeValue, so a ',' or '+' in it cannot split the RDN,
     * while ou is appended as given: uid "a,b" and ou "ou=people,dc=x" give
     * "cn=a\,b,ou=people,dc=x".
     */
    private static String entryDn(String uid, String ou)
    {
        return CNEQUALS + Rdn.escapeValue(uid) + COMMA + ou;
    }

    /**
     * Switches to the LDIF base64 form "name::<base64 of UTF-8>" when a non-empty value contains
     * CR, LF or NUL or starts with space, ':' or '<', which "name:value" cannot carry. Otherwise
     * it writes "name:value", which for a null value is "name:null".
     */
    private static String ldifAttribute(String name, String value)
    {
        if (value != null && !value.isEmpty()
                && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('\0') >= 0
                    || value.charAt(0) == ' ' || value.charAt(0) == ':' || value.charAt(0) == '<'))
        {
            return name + COLON + COLON + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
        }
        return name + COLON + value;
    }

    private static String getLocalPartOfEmail( String email)
    {

        // "A@B@C" gives "a", and "@x.org" gives ""; with no '@' the split returns a single token,
        // so the result is "".
        final String[] tokens = email.toLowerCase().split("@");
        final int length = tokens.length;

        return length > 1 ? tokens[0].trim() : "";
    }

    /**
     * Only '(' and ')' count: it returns false as soon as a ')' has no open '(' and true only if
     * every '(' is closed, so "(1(2))" is true and ")(" is false.
     */
    private static boolean checkForBalancedParantheses(String phoneNumber)
    {
        Stack<Character> stack = new Stack<>();
        for(int i=0;i<phoneNumber.length();i++)
        {
            char c = phoneNumber.charAt(i);
            if(c=='(')
            {
                stack.push(c);
            }
            else if(c == ')')
            {
                if(stack.isEmpty())
                {
                    return false;
                }
                else if(stack.pop() != '(')
                {
                    return false;
                }
            }
        }
        return stack.isEmpty();
    }
    /**
     *
     * @param args            path to csv file, path to ldif file and ou (Org unit to which uses need to be added.)
     * @throws IOException    IO exception while reading the csv
     * @throws FileUploadException    if the arguments or the csv file input are not parseable to proper dtos
     */
    public static void main(String[] args) throws IOException, FileUploadException
    {
        // Arguments are the CSV path, the LDIF path and the OU, in that order. The image map
        // passed on is empty, so any row with a file name in an Image column is rejected as a
        // missing image.
        File f = new File(args[0]);
        if (args.length == 3)
        {
            convertCSVToLDIF(new CSVReader(new FileReader(f)), args[2], args[1], true, new HashMap<String,List<Attribute>>(),new HashMap<String, byte[]>());
        }
        else{
            throw new FileUploadException("No.of arguments should be 3");
        }
    }

}
