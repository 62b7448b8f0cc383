/*
 * Keeps a Lucene index of iView users and per-member sync marks through the one IndexWriter opened
 * in the constructor, and answers user searches from it. Updates and reads share that writer: each
 * read opens a near-real-time DirectoryReader from it, so uncommitted changes are searchable at
 * once, but only commit and deleteAll make them durable. User documents and sync marks live side
 * by side, told apart by DOC_TYPE, each with a unique KEY term that updates replace on. Every
 * public method is synchronized on the instance, so updates and searches never overlap.
 */
package com.jaltatia.acs.ivew.service.sync;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.FSDirectory;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.SearchCriteria;
import com.jaltatia.cas.usersync.TopLevelCriteria;
import com.radvision.icm.xmlapi.sd.bindings.UserType;

/**
 * The local Lucene index of the iView users, per iView organisation (member id), fed from the
 * Cassandra user history by LuceneIndexUpdateAudit and searched by IViewSearchService. It also
 * keeps, per member, the history timestamp up to which the index is complete. The index lives in
 * the directory named by the system property com.jaltatia.acs.iview.index.dir.
 */
public class IViewLuceneDao {

    private static final Logger LOGGER = LoggerManager.getLogger(IViewLuceneDao.class.getName());

    public static final String INDEX_DIR_PROPERTY = "com.jaltatia.acs.iview.index.dir";
    private static final String DEFAULT_INDEX_DIR = "/opt/Jaltatia/CallSignallingAgent/iview-index";

    /**
     * User documents and sync marks share one index; filtering on DOC_TYPE keeps sync marks out of
     * user searches.
     */
    private static final String DOC_TYPE = "docType";
    private static final String TYPE_USER = "user";
    private static final String TYPE_SYNC = "sync";
    /**
     * Unique per document, either "user:<userId>" or "sync:<memberId>"; updateDocument and
     * deleteDocuments match on this term.
     */
    private static final String KEY = "key";
    private static final String MEMBER_ID = "memberId";
    private static final String USER_ID = "userId";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String LOGIN_ID = "loginID";
    private static final String EMAIL = "email";
    private static final String PHONE_OFFICE = "telephoneOffice";
    private static final String PHONE_MOBILE = "telephoneMobile";
    /**
     * Search-only field holding both phone numbers as digits, so one phone criterion matches
     * either the office or the mobile number.
     */
    private static final String PHONE = "phone";
    /**
     * Stored only, not indexed, so it can be read back but never queried.
     */
    private static final String TIMESTAMP = "timestamp";
    /** Lower-case copies of the searchable fields are indexed under this prefix. */
    private static final String SEARCH = "s_";

    /**
     * The only writer. It holds the directory's write lock while this object lives, so a second
     * instance on the same directory fails to open.
     */
    private final IndexWriter writer;

    public IViewLuceneDao() {
        String dir = System.getProperty(INDEX_DIR_PROPERTY, DEFAULT_INDEX_DIR);
        try {
            // A failure to open, including a write lock already held, becomes an
            // IllegalStateException, so construction fails rather than leaving a DAO without a
            // writer.
            writer = new IndexWriter(FSDirectory.open(Paths.get(dir)), new IndexWriterConfig());
            // Committing at once writes a valid empty index into a fresh directory before any read
            // or update.
            writer.commit();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open the iView user index in " + dir, e);
        }
    }

    /** Adds or replaces the user of the member in the index (visible to searches at once). */
    public synchronized void handleUser(long timestamp, String memberId, UserType user) throws CommonDataStoreException {
        Document doc = new Document();
        doc.add(new StringField(DOC_TYPE, TYPE_USER, Field.Store.NO));
        // The key uses the user id alone, not the member, so indexing the same user id under a
        // second member replaces the first document.
        doc.add(new StringField(KEY, userKey(user.getUserId()), Field.Store.NO));
        // Indexed as one whole term and stored, so searches can filter on it exactly.
        doc.add(new StringField(MEMBER_ID, memberId, Field.Store.YES));
        doc.add(new StringField(USER_ID, user.getUserId(), Field.Store.YES));
        // A null value adds no fields, so a search on that attribute never matches this user.
        addSearchable(doc, FIRST_NAME, user.getFirstName());
        addSearchable(doc, LAST_NAME, user.getLastName());
        addSearchable(doc, LOGIN_ID, user.getLoginID());
        addSearchable(doc, EMAIL, user.getEMailAddress());
        // Both numbers feed the same s_phone search field but keep their own stored fields for
        // results.
        addPhone(doc, PHONE_OFFICE, user.getTelephoneOffice());
        addPhone(doc, PHONE_MOBILE, user.getTelephoneMobile());
        // Kept for reading back only; no query uses it.
        doc.add(new StoredField(TIMESTAMP, timestamp));
        try {
            // Deletes any document with the same key and adds this one in a single operation, so
            // indexing a user repeatedly never creates duplicates.
            writer.updateDocument(new Term(KEY, userKey(user.getUserId())), doc);
        } catch (IOException e) {
            throw new CommonDataStoreException("Cannot index iView user " + user.getUserId(), e);
        }
    }

    /** Removes the user from the index. */
    public synchronized void deleteUser(String userId) throws CommonDataStoreException {
        try {
            // Deletes by key alone, whatever member the user was indexed under.
            writer.deleteDocuments(new Term(KEY, userKey(userId)));
        } catch (IOException e) {
            throw new CommonDataStoreException("Cannot remove iView user " + userId, e);
        }
    }

    /** Records that the member's users are indexed up to the history timestamp. */
    public synchronized void storeLastSyncTimestamp(String memberId, long timestamp) throws CommonDataStoreException {
        Document doc = new Document();
        // A sync mark carries no member or user fields, so user searches, which filter on DOC_TYPE
        // and MEMBER_ID, never return it.
        doc.add(new StringField(DOC_TYPE, TYPE_SYNC, Field.Store.NO));
        doc.add(new StringField(KEY, syncKey(memberId), Field.Store.NO));
        doc.add(new StoredField(TIMESTAMP, timestamp));
        try {
            // One mark per member: each call replaces the previous mark, whether its timestamp is
            // larger or smaller.
            writer.updateDocument(new Term(KEY, syncKey(memberId)), doc);
        } catch (IOException e) {
            throw new CommonDataStoreException("Cannot store the iView sync time of " + memberId, e);
        }
    }

    /** The history timestamp up to which the member is indexed; -1 when it never was. */
    public synchronized long getLastTimestamp(String memberId) throws CommonDataStoreException {
        // A reader opened from the writer also sees uncommitted marks, and it is closed when the
        // method returns.
        try (DirectoryReader reader = DirectoryReader.open(writer)) {
            IndexSearcher searcher = new IndexSearcher(reader);
            TopDocs top = searcher.search(new TermQuery(new Term(KEY, syncKey(memberId))), 1);
            if (top.scoreDocs.length == 0) {
                // -1 means the member was never marked, which is also the case for every member
                // after deleteAll.
                return -1;
            }
            return searcher.storedFields().document(top.scoreDocs[0].doc).getField(TIMESTAMP).numericValue().longValue();
        } catch (IOException e) {
            throw new CommonDataStoreException("Cannot read the iView sync time of " + memberId, e);
        }
    }

    /** Makes the changes durable. */
    public synchronized void commit() throws CommonDataStoreException {
        try {
            writer.commit();
        } catch (IOException e) {
            throw new CommonDataStoreException("Cannot commit the iView user index", e);
        }
    }

    /** Empties the index (users and sync times), e.g. before a full resync. */
    public synchronized void deleteAll() throws CommonDataStoreException {
        try {
            // Removes users and sync marks alike and commits at once, so the empty index is
            // durable without a separate commit.
            writer.deleteAll();
            writer.commit();
        } catch (IOException e) {
            throw new CommonDataStoreException("Cannot clear the iView user index", e);
        }
    }

    /**
     * The member's users matching any of the OR criteria (each with its AND chain); attribute
     * names are the directory ones (EmailAddressGroup, Givenname, Surname, PhoneNumberGroup,
     * UIDAttribute ...), values match whole field values ignoring case, '*' is a wildcard. At most
     * max results; the count is the number of all matches.
     */
    public synchronized IViewSearchResponse searchUsers(String memberId, int max, TopLevelCriteria criteria)
            throws CommonDataStoreException {
        // Both FILTER clauses restrict without scoring: only user documents of this member can
        // match.
        BooleanQuery.Builder query = new BooleanQuery.Builder()
                .add(new TermQuery(new Term(DOC_TYPE, TYPE_USER)), Occur.FILTER)
                .add(new TermQuery(new Term(MEMBER_ID, memberId)), Occur.FILTER);
        // Null or empty criteria add nothing, so the query returns all of the member's users.
        if (criteria != null && !criteria.isEmpty()) {
            BooleanQuery.Builder any = new BooleanQuery.Builder();
            for (SearchCriteria orCriteria : criteria.getOrCriteriaList()) {
                BooleanQuery.Builder all = new BooleanQuery.Builder();
                // Each OR entry heads its own AND chain, followed through getAndCriteria until
                // null, and every link becomes a MUST clause.
                for (SearchCriteria c = orCriteria; c != null; c = c.getAndCriteria()) {
                    all.add(toQuery(c), Occur.MUST);
                }
                any.add(all.build(), Occur.SHOULD);
            }
            query.add(any.setMinimumNumberShouldMatch(1).build(), Occur.MUST);
        }
        return search(query.build(), max);
    }

    /** The user of the member with this id, or null. */
    public synchronized IViewSearchResult searchUserByMemberIdAndUserId(String memberId, String userId)
            throws CommonDataStoreException {
        // Matches the user key together with the member, so a user id indexed under a different
        // member gives null.
        Query query = new BooleanQuery.Builder().add(new TermQuery(new Term(KEY, userKey(userId))), Occur.FILTER)
                .add(new TermQuery(new Term(MEMBER_ID, memberId)), Occur.FILTER).build();
        List<IViewSearchResult> results = search(query, 1).getResults();
        return results.isEmpty() ? null : results.get(0);
    }

    private IViewSearchResponse search(Query query, int max) throws CommonDataStoreException {
        try (DirectoryReader reader = DirectoryReader.open(writer)) {
            IndexSearcher searcher = new IndexSearcher(reader);
            // The total is counted separately, so getCount reports all matches even when only max
            // results are returned.
            int count = searcher.count(query);
            List<IViewSearchResult> results = new ArrayList<>();
            // When max is not positive or nothing matches, the second search is skipped and only
            // the count comes back, with an empty list.
            if (max > 0 && count > 0) {
                for (ScoreDoc hit : searcher.search(query, max).scoreDocs) {
                    results.add(toResult(searcher.storedFields().document(hit.doc)));
                }
            }
            return new IViewSearchResponse(results, count);
        } catch (IOException e) {
            throw new CommonDataStoreException("Cannot search the iView user index", e);
        }
    }

    private static Query toQuery(SearchCriteria criteria) {
        // A null attribute name falls to the default branch and is searched as a login id. A null
        // value becomes the empty string, which matches only fields indexed as empty.
        String attribute = criteria.getAttributeName() == null ? "" : criteria.getAttributeName();
        // Values are trimmed and lower-cased exactly as addSearchable indexes them, so case never
        // matters.
        String value = criteria.getAttributeValue() == null ? "" : criteria.getAttributeValue().trim().toLowerCase(Locale.ROOT);
        String field;
        switch (attribute.toLowerCase(Locale.ROOT)) {
            case "emailaddressgroup":
            case "imaddressgroup":
            case "emailaddress":
                field = EMAIL;
                break;
            case "givenname":
            case "nativegivenname":
                field = FIRST_NAME;
                break;
            case "surname":
            case "nativesurname":
                field = LAST_NAME;
                break;
            case "phonenumbergroup":
                field = PHONE;
                // Phone values are reduced to digits and wildcards like the indexed numbers: "+1
                // 555*" searches for 1555*.
                value = normalizePhone(value);
                break;
            // Any other attribute name, such as UIDAttribute, is matched against the login id.
            default:
                field = LOGIN_ID;
                break;
        }
        Term term = new Term(SEARCH + field, value);
        // A '*' or '?' anywhere makes a WildcardQuery over the whole field value; otherwise the
        // term must equal the whole value. Example: "jo*" matches "john", but "jo" matches only
        // "jo".
        return value.indexOf('*') >= 0 || value.indexOf('?') >= 0 ? new WildcardQuery(term) : new TermQuery(term);
    }

    /**
     * Reads only stored fields, which hold the original values before lower-casing.
     */
    private static IViewSearchResult toResult(Document doc) {
        IViewSearchResult result = new IViewSearchResult();
        result.setType(IViewSearchResult.IViewSearchResultType.USER);
        result.setUserId(doc.get(USER_ID));
        result.setFirstName(doc.get(FIRST_NAME));
        result.setLastName(doc.get(LAST_NAME));
        result.setLoginID(doc.get(LOGIN_ID));
        result.setEmail(doc.get(EMAIL));
        result.setTelephoneOffice(doc.get(PHONE_OFFICE));
        result.setTelephoneMobile(doc.get(PHONE_MOBILE));
        return result;
    }

    private static void addSearchable(Document doc, String field, String value) {
        // The stored copy keeps the original for results; the search copy is trimmed and
        // lower-cased under the s_ prefix.
        if (value != null) {
            doc.add(new StoredField(field, value));
            doc.add(new StringField(SEARCH + field, value.trim().toLowerCase(Locale.ROOT), Field.Store.NO));
        }
    }

    private static void addPhone(Document doc, String field, String value) {
        if (value != null) {
            doc.add(new StoredField(field, value));
            doc.add(new StringField(SEARCH + PHONE, normalizePhone(value), Field.Store.NO));
        }
    }

    /** Digits (and wildcards) only, so "+1 (555) 010-2000" matches "15550102000". */
    private static String normalizePhone(String value) {
        // A value without digits, such as "ext", becomes the empty string.
        return value.replaceAll("[^0-9*?]", "");
    }

    private static String userKey(String userId) {
        // The prefixes keep user and sync keys apart, even when a user id equals a member id.
        return "user:" + userId;
    }

    private static String syncKey(String memberId) {
        return "sync:" + memberId;
    }

    /** One page of search results and the number of all matches. */
    public static class IViewSearchResponse {

        private final List<IViewSearchResult> results;
        private final int count;

        public IViewSearchResponse(List<IViewSearchResult> results, int count) {
            // A null list becomes an empty one, so callers can iterate without a check. The count
            // may exceed the list size.
            this.results = results == null ? Collections.<IViewSearchResult>emptyList() : results;
            this.count = count;
        }

        public List<IViewSearchResult> getResults() {
            return results;
        }

        public int getCount() {
            return count;
        }
    }

    /** An iView user from the index, or an iView terminal found live. */
    public static class IViewSearchResult {

        /** What a result is. */
        public enum IViewSearchResultType {
            USER, TERMINAL
        }

        private IViewSearchResultType type;
        private String userId;
        private String firstName;
        private String lastName;
        private String loginID;
        private String email;
        private String telephoneOffice;
        private String telephoneMobile;
        /**
         * toResult never sets these, so they stay null on results read from the index.
         */
        private String terminalId;
        private String name;
        private String description;
        private String number;
        private String protocol;

        public IViewSearchResultType getType() {
            return type;
        }

        public void setType(IViewSearchResultType type) {
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getLoginID() {
            return loginID;
        }

        public void setLoginID(String loginID) {
            this.loginID = loginID;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getTelephoneOffice() {
            return telephoneOffice;
        }

        public void setTelephoneOffice(String telephoneOffice) {
            this.telephoneOffice = telephoneOffice;
        }

        public String getTelephoneMobile() {
            return telephoneMobile;
        }

        public void setTelephoneMobile(String telephoneMobile) {
            this.telephoneMobile = telephoneMobile;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public void setTerminalId(String terminalId) {
            this.terminalId = terminalId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }
    }
}
