/*
 * Filter stage that stores mined Exchange contacts as Person records owned by the requesting user.
 * filter takes the contact list from a FilterRequestImpl, and addContacts turns each contact into
 * a Person keyed by email, real or made up. It then looks up existing persons by those keys and
 * either merges into a match from the same source or reuses the id of a match from another source.
 * It saves the result through PersonDAO. The response carries the contact list so a later filter
 * in the chain receives it.
 */
package com.jaltatia.acs.datamining.filter;

import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.helper.PersonCorrelator;
import com.jaltatia.acs.datamining.miner.DataMinerRequest;
import com.jaltatia.acs.datamining.miner.DataMinerResponse;
import com.jaltatia.acs.datamining.miner.DataMiningException;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.dawn.mailcalendar.common.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * The processing will calls the filter methods of ContactRecorderFilterImpl
 */

public class ContactRecorderFilterImpl extends AbstractFilter {
    private static final long serialVersionUID = 8720935851650900708L;

    private static final Logger LOGGER = LoggerManager.getLogger(ContactRecorderFilterImpl.class.getName());

    /**
     * @return the personCorrelator
     */
    public PersonCorrelator getPersonCorrelator() {
        return personCorrelator;
    }

    /**
     * Transient, so Java serialization skips both collaborators and a deserialized filter has
     * neither.
     */
    transient private PersonCorrelator personCorrelator;
   
    transient private PersonDAO personDAO;

    public ContactRecorderFilterImpl(PersonCorrelator correlator,PersonDAO personDAOImpl) {
        this.personCorrelator = correlator;
        this.personDAO = personDAOImpl;

    }

    @Override
    protected DataMinerResponse filter(final DataMinerRequest dataMinerRequest) throws DataMiningException {
        LOGGER.info("Inside the filter method of ContactRecorderFilterImpl :");
        // The request must be a FilterRequestImpl, or the cast throws ClassCastException. Its
        // element list must be non-null, since the size is logged before use.
        FilterRequestImpl filterRequest = (FilterRequestImpl) dataMinerRequest;
        List<Contact> filterElements = filterRequest.getFilterElements();
        LOGGER.info("Elements Size" + filterRequest.getFilterElements().size());

        try {
            LOGGER.info("Calling addContacts method");
            this.addContacts(filterElements,filterRequest.getUserId());
        } catch (CEException e) {
            LOGGER.error(e);
            // Storage errors surface as DataMiningException, which propagates out of the manager's
            // chain at this filter.
            throw new DataMiningException(e);
        }
        FilterResponseImpl filterResponse = new FilterResponseImpl();
        // The contacts are passed on as received; the saved Person objects are not returned.
        filterResponse.setFilterElements(filterElements);
        return filterResponse;
    }

   
    private void addContacts(List<Contact> contactList,long userid) throws CEException {
        LOGGER.info(" contactList size :" + contactList.size()+" And userId :"+userid);

        // emails holds one key per contact and may repeat, while contactMap keeps one person per
        // key. When two contacts share a key, the later one replaces the earlier and only it is
        // saved.
        List<String> emails = new ArrayList<String>(contactList.size());
        Map<String, Person> contactMap = new HashMap<String, Person>();
        String email = null;
        for (Contact c : contactList) {
            email = this.getEmailAddress(c);
            emails.add(email);
            Person p = this.getPersonFromContact(c);
            // Every new person is tagged with the requesting user as owner.
            p.setOwnerUserID(userid);
            LOGGER.info(" Person After getPersonFromContact "+p.toString());
            contactMap.put(email, p);
        }
        
        // The result is matched against contactMap by key below. A null or empty map skips
        // matching, so every contact is saved as built.
        Map<String, Person> dbPersonMap = personCorrelator.findPersonsByEmailAddresses(userid, emails, false);

        if (dbPersonMap != null && dbPersonMap.size() > 0) {
            LOGGER.info("Size of dbPersonMap : " + dbPersonMap.size());
            for (Map.Entry<String, Person> entry : contactMap.entrySet()) {
                String key = entry.getKey();
                LOGGER.info("Key : " + key);
                if (dbPersonMap.containsKey(key)) {
                    Person dbPerson = dbPersonMap.get(key);
                    // a person from another source is kept separate, only its id is reused
                    if (!dbPerson.getContactSrc().equalsIgnoreCase(entry.getValue().getContactSrc())) {
                        entry.getValue().setPersonID(dbPerson.getPersonID());
                    } else {
                        this.mergePerson(dbPerson, entry.getValue());
                        // Replacing the value of an existing key during iteration is not a
                        // structural change, so the loop continues. The merged database person is
                        // what gets saved.
                        contactMap.put(key, dbPerson);
                    }
                }   
            }
        }
        LOGGER.info("Calling PersonDAO.save method : Size of PersonMap :"+contactMap.size());
        // New, id-reusing and merged persons are saved together in one call.
        personDAO.save(contactMap.values());
        }

    /**
     * Copies non-empty names over the stored ones and adds each non-null email and phone as an
     * Exchange net ID. This method clears no stored value, so a blank field in the new contact
     * keeps the old value.
     */
    private void mergePerson(Person dbPerson, Person person) {
        if (StringUtils.isNotEmpty(person.getFirstName())) {
            dbPerson.setFirstName(person.getFirstName());
        }
        if (StringUtils.isNotEmpty(person.getLastName())) {
            dbPerson.setLastName(person.getLastName());
        }
        if (person.getEmail() != null) {
            // Email is lowercased with the default locale, as getPersonFromContact stores it.
            dbPerson.addNetID(DirectoryConstants.NETID_CAT_EMAILADDRESS, DirectoryConstants.NETID_WORKEMAIL, person.getEmail().toLowerCase(Locale.getDefault()),
                    true, ContactSource.EXCHANGE);
        }
        if (person.getOfficePhone() != null) {
            dbPerson.addNetID(DirectoryConstants.NETID_CAT_PHONENUMBER, DirectoryConstants.NETID_OFFICEPHONE, person.getOfficePhone(), true, ContactSource.EXCHANGE);
        }
        if (person.getHomePhone() != null) {
            dbPerson.addNetID(DirectoryConstants.NETID_CAT_PHONENUMBER, DirectoryConstants.NETID_HOMEPHONE, person.getHomePhone(), true, ContactSource.EXCHANGE);
        }
     
        if (person.getCellPhone() != null) {
            dbPerson.addNetID(DirectoryConstants.NETID_CAT_PHONENUMBER, DirectoryConstants.NETID_CELLPHONE, person.getCellPhone(), true, ContactSource.EXCHANGE);
        }

    }
    
    private Person getPersonFromContact(Contact c) {
        // Builds a fresh Person with source EXCHANGE. Each non-null phone becomes an office, home
        // or cell net ID, and the email is stored lowercased.
        Person p = new Person();
        p.setCompanyName(c.getCompanyName());
        p.setFirstName(c.getFirstName());
        p.setLastName(c.getLastName());
        p.setContactSrc(ContactSource.EXCHANGE.name());
        if (c.getBizPhone() != null) {
            p.addNetID(DirectoryConstants.NETID_CAT_PHONENUMBER, DirectoryConstants.NETID_OFFICEPHONE, c.getBizPhone(), true, ContactSource.EXCHANGE);
        }
        if (c.getHomePhone() != null) {
            p.addNetID(DirectoryConstants.NETID_CAT_PHONENUMBER, DirectoryConstants.NETID_HOMEPHONE, c.getHomePhone(), true, ContactSource.EXCHANGE);
        }
        if (c.getMobilePhone() != null) {
            p.addNetID(DirectoryConstants.NETID_CAT_PHONENUMBER, DirectoryConstants.NETID_CELLPHONE, c.getMobilePhone(), true, ContactSource.EXCHANGE);
        }
        if (c.getEmailAddress() != null) {
            p.addNetID(DirectoryConstants.NETID_CAT_EMAILADDRESS, DirectoryConstants.NETID_WORKEMAIL, c.getEmailAddress().toLowerCase(Locale.getDefault()),
                    true, ContactSource.EXCHANGE);
        }
        return p;
    }

    /**
     * Uses the contact's email when non-empty; otherwise it builds a placeholder key from the
     * names. Ann and Lee give Ann.Lee@dummy-email.com, only Lee gives .Lee@dummy-email.com, and no
     * names give dummy@dummy-email.com, so all nameless contacts share one key.
     */
    private String getEmailAddress(Contact c) {

        String email = null;
        if (StringUtils.isNotEmpty(c.getEmailAddress())) {
            email = c.getEmailAddress();
        } else {
            StringBuilder builder = new StringBuilder();
            boolean hasData = false;
            if (StringUtils.isNotEmpty(c.getFirstName())) {
                builder.append(c.getFirstName());
                hasData = true;
            }
            if (StringUtils.isNotEmpty(c.getLastName())) {
                builder.append(".").append(c.getLastName());
                hasData = true;
            }

            if (hasData) {
                builder.append("@dummy-email.com");
            } else {
                builder.append("dummy@dummy-email.com");
            }
            email = builder.toString();
        }
        return email;
    }
}
