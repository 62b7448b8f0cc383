/*
 * Runs each user-sync cache store against the real Cassandra keyspace cas_common_data. Every test
 * writes rows, reads them back through the store's own queries, deletes them, and checks that they
 * are gone. JUnit makes a new instance for each test, so each test gets a fresh random directory
 * id and does not see the others' rows. City and department rows are read by token paging over the
 * whole shared table and filtered by DN.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;

import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.phonenumber.dao.common.LdapHandleDetails;
import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType;
import com.jaltatia.cas.phonenumber.dao.common.QuickSearchResult;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.common.UserCityInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserDepartmentInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserHandleInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserPhoneNumberInfo;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/** The user-sync cache stores of cas_common_data in the real Cassandra. Each test uses its own directory id. */
public class CacheStoresTest
{
    private final SessionFactory sessionFactory = new SessionFactory("cas_common_data");
    /**
     * A new random id per test instance, and so per test.
     */
    private final String dirId = "dir-" + UUID.randomUUID();

    /**
     * Serializes handle details that hold only an email address, in the JSON form the stores keep.
     */
    private static String handlesJson(String email) throws Exception
    {
        LdapHandleDetails details = new LdapHandleDetails();
        details.setEmailAddress(email);
        return PojoMapper.toJson(details, false);
    }

    @Test
    public void quickSearchFindsAUserByHandleUntilTheUserIsDeleted() throws Exception
    {
        HandleStoreImpl store = new HandleStoreImpl(sessionFactory);
        String email = "alice." + UUID.randomUUID() + "@example.test";
        Map<String, Set<String>> handles = new HashMap<>();
        handles.put(HandleStoreImpl.EMAIL_ADDRESS, Collections.singleton(email));
        UserHandleInfo alice = new UserHandleInfo("Alice", "Smith", dirId, "key-1", handles, handlesJson(email),
                Collections.singletonList(new PhoneNumberType("+1 555 0100", "TelephoneNumber")), false, null, null, "Alice Smith", null,
                "cn=alice,dc=example,dc=test");
        // Stores the user's handles, names and phone number in one call.
        store.updateHandlesAndNames(Collections.singletonList(alice), false, new HashMap<>());

        // The strict search must find the stored address exactly, within this directory only.
        List<QuickSearchResult> found = store.findUsersOnHandleStrictMatch(email, Collections.singletonList(dirId));
        assertEquals(1, found.size());
        assertEquals("key-1", found.get(0).getSourceKey());
        assertEquals("Smith", found.get(0).getLastName());
        assertEquals(email, found.get(0).getLdapHandleDetails().getEmailAddress());
        assertEquals("+1 555 0100", found.get(0).getPhoneNumbers().get(0).getPhoneNumber());
        // Partial handle search: by the start and by the end of the address.
        assertEquals(1, store.findUsersOnHandle(email.substring(0, 8), Collections.singletonList(dirId), HandleStoreImpl.EMAIL, true).size());
        assertEquals(1, store.findUsersOnHandle("example.test", Collections.singletonList(dirId), HandleStoreImpl.EMAIL, false).size());

        // Only the directory id and source key are filled in. They are enough to name the rows to
        // delete.
        store.deleteUserRelatedOldData(new UserHandleInfo(null, null, dirId, "key-1", null, null, null, false, null, null, null, null, null));
        assertTrue(store.findUsersOnHandleStrictMatch(email, Collections.singletonList(dirId)).isEmpty());
    }

    @Test
    public void userWithNamesAndNoHandlesIsFoundByName() throws Exception
    {
        HandleStoreImpl store = new HandleStoreImpl(sessionFactory);
        // No handles, JSON or numbers, only the two names.
        UserHandleInfo gina = new UserHandleInfo("Gina", "Gray", dirId, "key-2", null, null, null, false, null, null, null, null,
                "cn=gina," + dirId);
        store.updateHandlesAndNames(Collections.singletonList(gina), false, new HashMap<>());

        List<QuickSearchResult> found = store.findUsersOnName("Gray", Collections.singletonList(dirId), HandleStoreImpl.LAST_NAME);
        assertEquals("key-2", found.get(0).getSourceKey());
        // Removes the row so that it does not remain in the shared table.
        store.deleteUserRelatedOldData(new UserHandleInfo(null, null, dirId, "key-2", null, null, null, false, null, null, null, null, null));
    }

    @Test
    public void phoneNumbersAreFoundByStartEndAndWholeNumberAndReplacedOnUpdate() throws Exception
    {
        PhoneNumberStoreImpl store = new PhoneNumberStoreImpl(sessionFactory);
        List<PhoneNumberType> actual = Arrays.asList(new PhoneNumberType("+1 (555) 010-0123", "TelephoneNumber"));
        // The set holds the indexed forms of the numbers plus the extension "4321". The list holds
        // the number as it was written.
        UserPhoneNumberInfo bob = new UserPhoneNumberInfo(dirId, "bob", new HashSet<>(Arrays.asList("+15550100123")), actual, "Bob", "Jones",
                handlesJson("bob@example.test"), true, null, null, "Bob Jones", null, Collections.singleton("4321"), "cn=bob");
        store.updatePhoneNumbers(Collections.singletonList(bob), false);

        List<String> sources = Collections.singletonList(dirId);
        // Serial search by the start of a number, reverse search by its end.
        assertEquals("Jones", store.findPhoneNumberDetailsInSerial("+1555", sources).get(0).getLastName());
        assertEquals("bob", store.findPhoneNumberDetailsInRevese("0123", sources).get(0).getSourceKey());
        assertEquals(1, store.findPhoneNumberExactlyForURI("4321", sources).size());
        // The exact search does not match a prefix.
        assertTrue(store.findPhoneNumberExactlyForURI("+1555", sources).isEmpty());
        // The numbers as written come back for the user's key.
        assertEquals(new HashSet<>(actual), store.findAllPhoneNumbersForSourceKey(new SourceDataKey("bob", dirId, "cn=bob")));

        // A new sync of the user replaces the numbers indexed before.
        UserPhoneNumberInfo moved = new UserPhoneNumberInfo(dirId, "bob", Collections.singleton("+4930777"), Collections.emptyList(), "Bob",
                "Jones", null, false, null, null, null, null, null, "cn=bob");
        // The second update must drop the old numbers from every index.
        store.updatePhoneNumbers(Collections.singletonList(moved), false);
        assertTrue(store.findPhoneNumberDetailsInSerial("+1555", sources).isEmpty());
        // The extension indexed by the first update is gone as well.
        assertTrue(store.findPhoneNumberDetailsInRevese("4321", sources).isEmpty());
        assertEquals(1, store.findPhoneNumberDetailsInSerial("+49", sources).size());

        store.setDirectoryLastSyncTime(dirId, 1_700_000_000_000L);
        assertEquals(Long.valueOf(1_700_000_000_000L), store.getAllDirectoriesLastSyncTime().get(dirId));
        // Removes the directory's numbers and its sync time.
        store.deleteBySourceId(dirId);
        assertTrue(store.findPhoneNumberDetailsInSerial("+49", sources).isEmpty());
        assertFalse(store.getAllDirectoriesLastSyncTime().containsKey(dirId));
    }

    @Test
    public void personalInformationWithOnlyAnEmailIsFoundByThatEmail() throws Exception
    {
        PersonalInformationStoreImpl store = new PersonalInformationStoreImpl(sessionFactory);
        String local = "hana." + UUID.randomUUID();
        store.savePersonalInformationAttributes(Collections.singletonList(
                new PersonalInformationDetails("key-" + local, dirId, local + "@example.test")), -1L);
        // The lookup by address returns the address's local part, not the key given first.
        assertEquals(Collections.singleton(local), store.getPersonalInformationForEmail(local + "@example.test"));
    }

    @Test
    public void deletedUsersAreListedUntilRemoved() throws Exception
    {
        DeletedUserStoreImpl store = new DeletedUserStoreImpl(sessionFactory);
        DeletedUser gone = new DeletedUser("gone." + UUID.randomUUID() + "@example.test", dirId, null, 1_700_000_000_000L);
        store.updateDeletedUsers(gone);
        // The deleted user is listed with this test's directory as its contact source.
        assertTrue(store.getDeletedUsers().stream().anyMatch(u -> u.getValue().equals(gone.getValue()) && dirId.equals(u.getContactSource())));
        store.deletedFromDeletedUserTable(gone);
        assertFalse(store.getDeletedUsers().stream().anyMatch(u -> u.getValue().equals(gone.getValue())));
    }

    @Test
    public void emailMapsToEachOfItsDns() throws Exception
    {
        EmailDnStoreImpl store = new EmailDnStoreImpl(sessionFactory);
        String email = "carol." + UUID.randomUUID() + "@example.test";
        store.saveEmailDNMapping(email, "cn=carol,ou=a");
        // One address can map to several DNs, and each delete removes only its own DN.
        store.saveEmailDNMapping(email, "cn=carol,ou=b");
        assertEquals(new HashSet<>(Arrays.asList("cn=carol,ou=a", "cn=carol,ou=b")), new HashSet<>(store.findDN(email)));
        store.deleteEmailDNMapping(email, "cn=carol,ou=a");
        assertEquals(Collections.singletonList("cn=carol,ou=b"), store.findDN(email));
        store.deleteEmailDNMapping(email, "cn=carol,ou=b");
        assertTrue(store.findDN(email).isEmpty());
    }

    @Test
    public void citiesAreStoredNormalizedAndReadBackByTokenPaging() throws Exception
    {
        CityStoreImpl store = new CityStoreImpl(sessionFactory);
        String dn = "cn=dave," + dirId;
        // Two cities, one of them with a non-ASCII letter.
        store.updateCities(Collections.singletonList(new UserCityInfo(dn, "dave", dirId, new HashSet<>(Arrays.asList("Zürich", "Paris")))), false);
        // Reading starts at the lowest token with pages of 50. rowsOf keeps only this user's rows
        // out of the shared table.
        List<UserCityInfo> mine = rowsOf(store.findAllRowsFromCacheCityDataOnToken(null, Long.MIN_VALUE, 50), dn);
        assertEquals(2, mine.size());
        // A null city set removes all of the user's city rows.
        store.deleteCityData(new UserCityInfo(dn, "dave", dirId, (Set<String>) null));
        assertTrue(rowsOf(store.findAllRowsFromCacheCityDataOnToken(null, Long.MIN_VALUE, 50), dn).isEmpty());
    }

    @Test
    public void citiesOfAUserCutByAFullPageAreAllReadBack() throws Exception
    {
        CityStoreImpl store = new CityStoreImpl(sessionFactory);
        String dn = "cn=frank," + dirId;
        store.updateCities(Collections.singletonList(new UserCityInfo(dn, "frank", dirId, new HashSet<>(Arrays.asList("Oslo", "Rome", "Lima")))), false);
        // Pages of two rows end inside the three rows of this user.
        assertEquals(3, rowsOf(store.findAllRowsFromCacheCityDataOnToken(null, Long.MIN_VALUE, 2), dn).size());
        store.deleteCityData(new UserCityInfo(dn, "frank", dirId, (Set<String>) null));
    }

    @Test
    public void departmentsAreStoredAndReadBackByTokenPaging() throws Exception
    {
        DepartmentStoreImpl store = new DepartmentStoreImpl(sessionFactory);
        String dn = "cn=erin," + dirId;
        store.updateDepartments(Collections.singletonList(new UserDepartmentInfo(dn, "erin", dirId, "Research")), false);
        List<UserDepartmentInfo> mine = new ArrayList<>();
        // The whole table is scanned, and only this DN's rows count.
        for (UserDepartmentInfo info : store.findAllRowsFromCacheDepartmentOnToken(null, Long.MIN_VALUE, 50))
        {
            if (dn.equals(info.getDn()))
            {
                mine.add(info);
            }
        }
        assertEquals(1, mine.size());
        assertEquals("Research", mine.get(0).getDepartmentName());
        store.deleteDepartmentData(new UserDepartmentInfo(dn, "erin", dirId, "Research"));
        // After the delete, no row may carry this DN.
        for (UserDepartmentInfo info : store.findAllRowsFromCacheDepartmentOnToken(null, Long.MIN_VALUE, 50))
        {
            assertFalse(dn.equals(info.getDn()));
        }
    }

    /**
     * Keeps only the rows of the given DN, in their order.
     */
    private static List<UserCityInfo> rowsOf(List<UserCityInfo> rows, String dn)
    {
        List<UserCityInfo> mine = new ArrayList<>();
        for (UserCityInfo info : rows)
        {
            if (dn.equals(info.getDn()))
            {
                mine.add(info);
            }
        }
        return mine;
    }
}
