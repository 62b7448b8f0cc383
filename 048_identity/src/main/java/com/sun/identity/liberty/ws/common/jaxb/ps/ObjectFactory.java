/*
 * Builds the JAXB context for the Liberty elements and types in namespace urn:liberty:iff:2003-08,
 * and also acts as the factory for their content objects. Two private static maps are created
 * first and wrapped into the public grammarInfo, then filled by the two static blocks at the end
 * of the class. One map goes from each content interface to the name of its implementation class,
 * the other from each root element's qualified name to its element interface. Every constructor
 * call passes that one shared grammarInfo to DefaultJAXBContextImpl. The create methods call the
 * implementation constructors directly, while newInstance and the property accessors delegate to
 * the superclass unchanged.
 */
package com.sun.identity.liberty.ws.common.jaxb.ps;

import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.DefaultJAXBContextImpl;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfo;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfoImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AffiliationIDElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AssertionElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AssertionTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthenticationStatementElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthenticationStatementTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnContextElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnContextTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnRequestElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnRequestEnvelopeElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnRequestEnvelopeTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnRequestTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnResponseElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnResponseEnvelopeElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnResponseEnvelopeTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnResponseTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.EmptyTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.EncryptableNameIdentifierElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.EncryptableNameIdentifierTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.EncryptedNameIdentifierElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.EncryptedNameIdentifierTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.ExtensionElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.ExtensionTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.FederationTerminationNotificationElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.FederationTerminationNotificationTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.GetCompleteElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPEntriesElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPEntriesTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPEntryElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPEntryTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPListElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPListTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPProvidedNameIdentifierElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.JAXBVersion;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.LogoutRequestElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.LogoutRequestTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.LogoutResponseElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIDPolicyElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIdentifierMappingRequestElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIdentifierMappingRequestTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIdentifierMappingResponseElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIdentifierMappingResponseTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.OldProvidedNameIdentifierElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.ProtocolProfileElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.ProviderIDElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.RegisterNameIdentifierRequestElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.RegisterNameIdentifierRequestTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.RegisterNameIdentifierResponseElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.RelayStateElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.RequestAuthnContextElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.RequestAuthnContextTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.RequestEnvelopeTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.ResponseEnvelopeTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.SPProvidedNameIdentifierElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.ScopingElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.ScopingTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.StatusElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.StatusResponseTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.StatusTypeImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.SubjectElementImpl;
import com.sun.identity.liberty.ws.common.jaxb.ps.impl.SubjectTypeImpl;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

/**
 * The grammar is fixed at class level, and this class declares no instance fields, so any
 * per-instance state lives only in the superclass.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Keys are Class objects of the content interfaces and values are fully qualified
     * implementation class names held as strings, not Class objects. The first static block puts
     * 59 entries, which is below 80 × 0.75 = 60, so the map never has to grow while that block
     * fills it. It is private and written only by that block, so it is complete once class
     * initialization ends.
     */
    private static java.util.HashMap defaultImplementations =
        new java.util.HashMap(80, 0.75F);
    /**
     * Keys are QName objects for root elements and values are the Class objects of the element
     * interfaces. QName equality compares namespace URI and local part and ignores the prefix, so
     * a lookup matches whatever prefix a document uses. Unlike defaultImplementations it uses the
     * default HashMap capacity. Its 33 entries are added by the second static block, and no other
     * code in this class writes to it.
     */
    private static java.util.HashMap rootTagMap =
        new java.util.HashMap();
    /**
     * Static field initializers and static blocks run in textual order, so both maps already exist
     * but are still empty when this GrammarInfoImpl is built. Their entries are added afterwards
     * to the same map objects passed here. Declaring either map below this field would pass null
     * to GrammarInfoImpl. The third argument is this factory's own Class object.
     */
    public final static GrammarInfo grammarInfo =
        new GrammarInfoImpl(
            rootTagMap,
            defaultImplementations,
            com.sun.identity.liberty.ws.common.jaxb.ps.ObjectFactory.class);
    /**
     * Exposes the JAXBVersion class object as a public constant. Nothing in this class reads it.
     */
    public final static Class version = JAXBVersion.class;

    /**
     * Class initialization, including both static blocks, completes before any constructor can
     * run. The maps behind the shared grammarInfo passed here are therefore fully populated by the
     * time it reaches the superclass. All instances receive the same grammarInfo object rather
     * than copies.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Delegates unchanged to DefaultJAXBContextImpl, which received grammarInfo in the
     * constructor. The result and any JAXBException come from the superclass, since this override
     * adds no behaviour of its own.
     */
    @Override
    public Object newInstance(Class javaContentInterface)
        throws JAXBException {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Pure delegation: this override adds no property names of its own. Any PropertyException
     * raised for a name comes from the superclass.
     */
    @Override
    public Object getProperty(String name)
        throws PropertyException {
        return super.getProperty(name);
    }

    /**
     * Passes name and value straight to the superclass with no validation here. Accepted names and
     * the handling of a null value are whatever DefaultJAXBContextImpl does.
     */
    @Override
    public void setProperty(String name, Object value)
        throws PropertyException {
        super.setProperty(name, value);
    }

    // java content factory methods
    public StatusElement createStatusElement()
        throws JAXBException  {
        // Each create method builds a fresh implementation object with new on every call, so two
        // calls never return the same instance. These methods do not consult
        // defaultImplementations. Editing an entry in that map therefore does not change what they
        // return, and editing a method does not change the map. Each body holds only a constructor
        // call, so a JAXBException could come only from that constructor.
        return new StatusElementImpl();
    }

    /**
     * Type interfaces such as this one have a create method and a defaultImplementations entry but
     * no key in rootTagMap. Only element interfaces appear there.
     */
    public NameIdentifierMappingResponseType createNameIdentifierMappingResponseType()
        throws JAXBException  {
        return new NameIdentifierMappingResponseTypeImpl();
    }

    public AffiliationIDElement createAffiliationIDElement()
        throws JAXBException  {
        return new AffiliationIDElementImpl();
    }

    /**
     * One of six overloads that take a String: AffiliationID, GetComplete, ProtocolProfile,
     * RelayState, NameIDPolicy and ProviderID. newVal goes to the implementation's one-argument
     * constructor with no null or empty check in this method. The no-argument form just above does
     * not supply that value at all.
     */
    public AffiliationIDElement createAffiliationIDElement(String newVal)
        throws JAXBException  {
        return new AffiliationIDElementImpl(newVal);
    }

    public AssertionElement createAssertionElement()
        throws JAXBException  {
        return new AssertionElementImpl();
    }

    public ScopingType createScopingType()
        throws JAXBException  {
        return new ScopingTypeImpl();
    }

    public IDPListType createIDPListType()
        throws JAXBException  {
        return new IDPListTypeImpl();
    }

    public AuthenticationStatementElement createAuthenticationStatementElement()
        throws JAXBException  {
        return new AuthenticationStatementElementImpl();
    }

    public RegisterNameIdentifierRequestElement createRegisterNameIdentifierRequestElement()
        throws JAXBException  {
        return new RegisterNameIdentifierRequestElementImpl();
    }


    /**
     * The create methods follow the same order as the entries in the first static block. A pair
     * missing from one list shows up when the two are read side by side.
     */
    public AuthnRequestElement createAuthnRequestElement()
        throws JAXBException  {
        return new AuthnRequestElementImpl();
    }

    public EncryptedNameIdentifierElement createEncryptedNameIdentifierElement()
        throws JAXBException  {
        return new EncryptedNameIdentifierElementImpl();
    }

    public SubjectElement createSubjectElement()
        throws JAXBException  {
        return new SubjectElementImpl();
    }

    /**
     * The declaration is split over two lines only for width. Every interface with a create method
     * here also has a defaultImplementations entry, and every element interface among them also
     * has a rootTagMap entry. A new interface keeps that three-way pairing.
     */
    public FederationTerminationNotificationElement
        createFederationTerminationNotificationElement()
        throws JAXBException  {
        return new FederationTerminationNotificationElementImpl();
    }

    public NameIdentifierMappingRequestElement createNameIdentifierMappingRequestElement()
        throws JAXBException  {
        return new NameIdentifierMappingRequestElementImpl();
    }

    public AuthnResponseElement createAuthnResponseElement()
        throws JAXBException  {
        return new AuthnResponseElementImpl();
    }

    public AuthnResponseEnvelopeElement createAuthnResponseEnvelopeElement()
        throws JAXBException  {
        return new AuthnResponseEnvelopeElementImpl();
    }

    public RequestAuthnContextElement createRequestAuthnContextElement()
        throws JAXBException  {
        return new RequestAuthnContextElementImpl();
    }

    public LogoutRequestType createLogoutRequestType()
        throws JAXBException  {
        return new LogoutRequestTypeImpl();
    }

    public EncryptableNameIdentifierType createEncryptableNameIdentifierType()
        throws JAXBException  {
        return new EncryptableNameIdentifierTypeImpl();
    }

    /**
     * Many names come as an Element and Type pair, for example ScopingElement here and ScopingType
     * from createScopingType. Each half of a pair has its own implementation class, create method
     * and map entry.
     */
    public ScopingElement createScopingElement()
        throws JAXBException  {
        return new ScopingElementImpl();
    }

    public AuthnRequestEnvelopeElement createAuthnRequestEnvelopeElement()
        throws JAXBException  {
        return new AuthnRequestEnvelopeElementImpl();
    }

    public EncryptableNameIdentifierElement createEncryptableNameIdentifierElement()
        throws JAXBException  {
        return new EncryptableNameIdentifierElementImpl();
    }

    public EmptyType createEmptyType()
        throws JAXBException  {
        return new EmptyTypeImpl();
    }

    public AuthnRequestType createAuthnRequestType()
        throws JAXBException  {
        return new AuthnRequestTypeImpl();
    }

    public RequestAuthnContextType createRequestAuthnContextType()
        throws JAXBException  {
        return new RequestAuthnContextTypeImpl();
    }

    public NameIdentifierMappingRequestType createNameIdentifierMappingRequestType()
        throws JAXBException  {
        return new NameIdentifierMappingRequestTypeImpl();
    }

    public ExtensionElement createExtensionElement()
        throws JAXBException  {
        return new ExtensionElementImpl();
    }

    public LogoutRequestElement createLogoutRequestElement()
        throws JAXBException  {
        return new LogoutRequestElementImpl();
    }

    public StatusType createStatusType()
        throws JAXBException  {
        return new StatusTypeImpl();
    }

    /**
     * RequestEnvelopeType has a create method and an implementation entry but no element interface
     * in this class. It can be created here but never appears in rootTagMap. ResponseEnvelopeType,
     * StatusResponseType and EmptyType are in the same position.
     */
    public RequestEnvelopeType createRequestEnvelopeType()
        throws JAXBException  {
        return new RequestEnvelopeTypeImpl();
    }

    /**
     * The IDP-provided, old-provided and SP-provided name identifier elements each have their own
     * interface, implementation and root tag. No matching Type interface for any of the three is
     * created in this class.
     */
    public IDPProvidedNameIdentifierElement createIDPProvidedNameIdentifierElement()
        throws JAXBException  {
        return new IDPProvidedNameIdentifierElementImpl();
    }

    public AuthnResponseType createAuthnResponseType()
        throws JAXBException  {
        return new AuthnResponseTypeImpl();
    }

    public OldProvidedNameIdentifierElement createOldProvidedNameIdentifierElement()
        throws JAXBException  {
        return new OldProvidedNameIdentifierElementImpl();
    }

    public NameIdentifierMappingResponseElement createNameIdentifierMappingResponseElement()
        throws JAXBException  {
        return new NameIdentifierMappingResponseElementImpl();
    }

    public RegisterNameIdentifierResponseElement createRegisterNameIdentifierResponseElement()
        throws JAXBException  {
        return new RegisterNameIdentifierResponseElementImpl();
    }

    public ResponseEnvelopeType createResponseEnvelopeType()
        throws JAXBException  {
        return new ResponseEnvelopeTypeImpl();
    }

    public AuthnContextElement createAuthnContextElement()
        throws JAXBException  {
        return new AuthnContextElementImpl();
    }

    public IDPEntryElement createIDPEntryElement()
        throws JAXBException  {
        return new IDPEntryElementImpl();
    }

    public SPProvidedNameIdentifierElement createSPProvidedNameIdentifierElement()
        throws JAXBException  {
        return new SPProvidedNameIdentifierElementImpl();
    }

    public IDPListElement createIDPListElement()
        throws JAXBException  {
        return new IDPListElementImpl();
    }

    public IDPEntryType createIDPEntryType()
        throws JAXBException  {
        return new IDPEntryTypeImpl();
    }

    public IDPEntriesType createIDPEntriesType()
        throws JAXBException  {
        return new IDPEntriesTypeImpl();
    }

    public AuthenticationStatementType createAuthenticationStatementType()
        throws JAXBException  {
        return new AuthenticationStatementTypeImpl();
    }

    public GetCompleteElement createGetCompleteElement()
        throws JAXBException  {
        return new GetCompleteElementImpl();
    }

    /**
     * Same String-valued pattern as createAffiliationIDElement(String). The argument is handed
     * unchanged to the GetCompleteElementImpl constructor.
     */
    public GetCompleteElement createGetCompleteElement(String newVal)
        throws JAXBException  {
        return new GetCompleteElementImpl(newVal);
    }

    public EncryptedNameIdentifierType createEncryptedNameIdentifierType()
        throws JAXBException  {
        return new EncryptedNameIdentifierTypeImpl();
    }

    public IDPEntriesElement createIDPEntriesElement()
        throws JAXBException  {
        return new IDPEntriesElementImpl();
    }


    public RegisterNameIdentifierRequestType createRegisterNameIdentifierRequestType()
        throws JAXBException  {
        return new RegisterNameIdentifierRequestTypeImpl();
    }

    public ProtocolProfileElement createProtocolProfileElement()
        throws JAXBException  {
        return new ProtocolProfileElementImpl();
    }

    /**
     * The String overload for ProtocolProfileElement. The value goes straight to
     * ProtocolProfileElementImpl's one-argument constructor, and nothing here checks it.
     */
    public ProtocolProfileElement createProtocolProfileElement(String newVal)
        throws JAXBException  {
        return new ProtocolProfileElementImpl(newVal);
    }

    public FederationTerminationNotificationType createFederationTerminationNotificationType()
        throws JAXBException  {
        return new FederationTerminationNotificationTypeImpl();
    }

    public SubjectType createSubjectType()
        throws JAXBException  {
        return new SubjectTypeImpl();
    }

    public AssertionType createAssertionType()
        throws JAXBException  {
        return new AssertionTypeImpl();
    }

    public AuthnRequestEnvelopeType createAuthnRequestEnvelopeType()
        throws JAXBException  {
        return new AuthnRequestEnvelopeTypeImpl();
    }

    public LogoutResponseElement createLogoutResponseElement()
        throws JAXBException  {
        return new LogoutResponseElementImpl();
    }

    public RelayStateElement createRelayStateElement()
        throws JAXBException  {
        return new RelayStateElementImpl();
    }

    /**
     * The String overload for RelayStateElement. newVal is passed through unchanged, so null or
     * empty input reaches the implementation's constructor as is.
     */
    public RelayStateElement createRelayStateElement(String newVal)
        throws JAXBException  {
        return new RelayStateElementImpl(newVal);
    }

    public ExtensionType createExtensionType()
        throws JAXBException  {
        return new ExtensionTypeImpl();
    }

    public AuthnResponseEnvelopeType createAuthnResponseEnvelopeType()
        throws JAXBException  {
        return new AuthnResponseEnvelopeTypeImpl();
    }

    public AuthnContextType createAuthnContextType()
        throws JAXBException  {
        return new AuthnContextTypeImpl();
    }

    public NameIDPolicyElement createNameIDPolicyElement()
        throws JAXBException  {
        return new NameIDPolicyElementImpl();
    }

    /**
     * The String overload for NameIDPolicyElement. As with the other five, this method checks
     * nothing and only forwards the argument.
     */
    public NameIDPolicyElement createNameIDPolicyElement(String newVal)
        throws JAXBException  {
        return new NameIDPolicyElementImpl(newVal);
    }

    public ProviderIDElement createProviderIDElement()
        throws JAXBException  {
        return new ProviderIDElementImpl();
    }

    /**
     * The last of the six String overloads, forwarding newVal to ProviderIDElementImpl.
     */
    public ProviderIDElement createProviderIDElement(String newVal)
        throws JAXBException  {
        return new ProviderIDElementImpl(newVal);
    }

    public StatusResponseType createStatusResponseType()
        throws JAXBException  {
        // The last create method. Like the rest, it returns a new StatusResponseTypeImpl and
        // touches neither static map.
        return new StatusResponseTypeImpl();
    }

    static {

        // Each put pairs an interface with its implementation's name as a string rather than a
        // Class literal, so the compiler does not check these names. A renamed or moved
        // implementation class leaves a stale string here that compilation cannot catch. The
        // imports and create methods reference the same classes directly, and those references are
        // checked.
        defaultImplementations.put(
            StatusElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.StatusElementImpl");
        defaultImplementations.put(
            NameIdentifierMappingResponseType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIdentifierMappingResponseTypeImpl");
        defaultImplementations.put(
            AffiliationIDElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AffiliationIDElementImpl");
        defaultImplementations.put(
            AssertionElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AssertionElementImpl");
        defaultImplementations.put(
            ScopingType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.ScopingTypeImpl");
        defaultImplementations.put(
            IDPListType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPListTypeImpl");
        defaultImplementations.put(
            AuthenticationStatementElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthenticationStatementElementImpl");
        defaultImplementations.put(
            RegisterNameIdentifierRequestElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.RegisterNameIdentifierRequestElementImpl");

        defaultImplementations.put(
            AuthnRequestElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnRequestElementImpl");
        defaultImplementations.put(
            EncryptedNameIdentifierElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.EncryptedNameIdentifierElementImpl");
        defaultImplementations.put(
            SubjectElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.SubjectElementImpl");
        defaultImplementations.put(
            FederationTerminationNotificationElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.FederationTerminationNotificationElementImpl");
        defaultImplementations.put(
            NameIdentifierMappingRequestElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIdentifierMappingRequestElementImpl");
        defaultImplementations.put(
            AuthnResponseElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnResponseElementImpl");
        defaultImplementations.put(
            AuthnResponseEnvelopeElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnResponseEnvelopeElementImpl");
        defaultImplementations.put(
            RequestAuthnContextElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.RequestAuthnContextElementImpl");
        defaultImplementations.put(
            LogoutRequestType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.LogoutRequestTypeImpl");
        defaultImplementations.put(
            EncryptableNameIdentifierType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.EncryptableNameIdentifierTypeImpl");
        defaultImplementations.put(
            ScopingElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.ScopingElementImpl");
        defaultImplementations.put(
            AuthnRequestEnvelopeElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnRequestEnvelopeElementImpl");
        defaultImplementations.put(
            EncryptableNameIdentifierElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.EncryptableNameIdentifierElementImpl");
        // EmptyTypeImpl is registered like any other type. No key appears twice in this block, so
        // no put overwrites an earlier pair and the final count equals the number of puts.
        defaultImplementations.put(
            EmptyType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.EmptyTypeImpl");
        defaultImplementations.put(
            AuthnRequestType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnRequestTypeImpl");
        defaultImplementations.put(
            RequestAuthnContextType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.RequestAuthnContextTypeImpl");
        defaultImplementations.put(
            NameIdentifierMappingRequestType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIdentifierMappingRequestTypeImpl");
        defaultImplementations.put(
            ExtensionElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.ExtensionElementImpl");

        defaultImplementations.put(
            LogoutRequestElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.LogoutRequestElementImpl");
        defaultImplementations.put(
            StatusType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.StatusTypeImpl");
        defaultImplementations.put(
            RequestEnvelopeType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.RequestEnvelopeTypeImpl");

        defaultImplementations.put(
            IDPProvidedNameIdentifierElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPProvidedNameIdentifierElementImpl");
        defaultImplementations.put(
            AuthnResponseType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnResponseTypeImpl");
        defaultImplementations.put(
            OldProvidedNameIdentifierElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.OldProvidedNameIdentifierElementImpl");

        defaultImplementations.put(
            NameIdentifierMappingResponseElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIdentifierMappingResponseElementImpl");
        defaultImplementations.put(
            RegisterNameIdentifierResponseElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.RegisterNameIdentifierResponseElementImpl");

        defaultImplementations.put(
            ResponseEnvelopeType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.ResponseEnvelopeTypeImpl");
        defaultImplementations.put(
            AuthnContextElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnContextElementImpl");
        defaultImplementations.put(
            IDPEntryElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPEntryElementImpl");
        defaultImplementations.put(
            SPProvidedNameIdentifierElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.SPProvidedNameIdentifierElementImpl");
        defaultImplementations.put(
            IDPListElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPListElementImpl");
        defaultImplementations.put(
            IDPEntryType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPEntryTypeImpl");
        defaultImplementations.put(
            IDPEntriesType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPEntriesTypeImpl");
        defaultImplementations.put(
            AuthenticationStatementType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthenticationStatementTypeImpl");
        // GetCompleteElement is one of the six String-valued elements, but only its class name is
        // stored here. In this class its value constructor is called only from
        // createGetCompleteElement(String).
        defaultImplementations.put(
            GetCompleteElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.GetCompleteElementImpl");

        defaultImplementations.put(
            EncryptedNameIdentifierType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.EncryptedNameIdentifierTypeImpl");
        defaultImplementations.put(
            IDPEntriesElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.IDPEntriesElementImpl");
        defaultImplementations.put(
            RegisterNameIdentifierRequestType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.RegisterNameIdentifierRequestTypeImpl");
        defaultImplementations.put(
            ProtocolProfileElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.ProtocolProfileElementImpl");
        defaultImplementations.put(
            FederationTerminationNotificationType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.FederationTerminationNotificationTypeImpl");
        defaultImplementations.put(
            SubjectType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.SubjectTypeImpl");
        defaultImplementations.put(
            AssertionType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AssertionTypeImpl");
        defaultImplementations.put(
            AuthnRequestEnvelopeType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnRequestEnvelopeTypeImpl");

        defaultImplementations.put(
            LogoutResponseElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.LogoutResponseElementImpl");
        defaultImplementations.put(
            RelayStateElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.RelayStateElementImpl");
        defaultImplementations.put(
            ExtensionType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.ExtensionTypeImpl");
        defaultImplementations.put(
            AuthnResponseEnvelopeType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnResponseEnvelopeTypeImpl");
        defaultImplementations.put(
            AuthnContextType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.AuthnContextTypeImpl");
        defaultImplementations.put(
            NameIDPolicyElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.NameIDPolicyElementImpl");

        defaultImplementations.put(
            ProviderIDElement.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.ProviderIDElementImpl");
        // After this last put the map holds 59 pairs: 33 element interfaces and 26 type
        // interfaces.
        defaultImplementations.put(
            StatusResponseType.class,
            "com.sun.identity.liberty.ws.common.jaxb.ps.impl.StatusResponseTypeImpl");
    }

    static {
        // Each root QName uses the same namespace URI, and its local name is the element
        // interface's name without the Element suffix. For example, LogoutRequest maps to
        // LogoutRequestElement. Only element interfaces appear as values, and the values are Class
        // literals, so unlike the strings above the compiler checks them.
        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "FederationTerminationNotification"),
            com.sun.identity.liberty.ws.common.jaxb.ps.FederationTerminationNotificationElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "Extension"),
            com.sun.identity.liberty.ws.common.jaxb.ps.ExtensionElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "LogoutRequest"),
            com.sun.identity.liberty.ws.common.jaxb.ps.LogoutRequestElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "ProtocolProfile"),
            com.sun.identity.liberty.ws.common.jaxb.ps.ProtocolProfileElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "AuthenticationStatement"),
            com.sun.identity.liberty.ws.common.jaxb.ps.AuthenticationStatementElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "LogoutResponse"),
            com.sun.identity.liberty.ws.common.jaxb.ps.LogoutResponseElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "AuthnContext"),
            com.sun.identity.liberty.ws.common.jaxb.ps.AuthnContextElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "AffiliationID"),
            com.sun.identity.liberty.ws.common.jaxb.ps.AffiliationIDElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "AuthnResponseEnvelope"),
            com.sun.identity.liberty.ws.common.jaxb.ps.AuthnResponseEnvelopeElement.class);

        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "EncryptableNameIdentifier"),
            com.sun.identity.liberty.ws.common.jaxb.ps.EncryptableNameIdentifierElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "IDPEntry"),
            com.sun.identity.liberty.ws.common.jaxb.ps.IDPEntryElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "EncryptedNameIdentifier"),
            com.sun.identity.liberty.ws.common.jaxb.ps.EncryptedNameIdentifierElement.class);
        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "RegisterNameIdentifierRequest"),
            com.sun.identity.liberty.ws.common.jaxb.ps.RegisterNameIdentifierRequestElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "GetComplete"),
            com.sun.identity.liberty.ws.common.jaxb.ps.GetCompleteElement.class);

        // A fresh QName is built for each put. HashMap compares keys with equals, and QName
        // equality covers namespace URI and local part, so a different QName instance with the
        // same two parts still finds the entry later.
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "Assertion"),
            com.sun.identity.liberty.ws.common.jaxb.ps.AssertionElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "Status"),
            com.sun.identity.liberty.ws.common.jaxb.ps.StatusElement.class);
        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "NameIdentifierMappingRequest"),
            com.sun.identity.liberty.ws.common.jaxb.ps.NameIdentifierMappingRequestElement.class);
        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "IDPProvidedNameIdentifier"),
            com.sun.identity.liberty.ws.common.jaxb.ps.IDPProvidedNameIdentifierElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "AuthnRequest"),
            com.sun.identity.liberty.ws.common.jaxb.ps.AuthnRequestElement.class);

        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "SPProvidedNameIdentifier"),
            com.sun.identity.liberty.ws.common.jaxb.ps.SPProvidedNameIdentifierElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "RequestAuthnContext"),
            com.sun.identity.liberty.ws.common.jaxb.ps.RequestAuthnContextElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "IDPList"),
            com.sun.identity.liberty.ws.common.jaxb.ps.IDPListElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "Subject"),
            com.sun.identity.liberty.ws.common.jaxb.ps.SubjectElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "NameIDPolicy"),
            com.sun.identity.liberty.ws.common.jaxb.ps.NameIDPolicyElement.class);

        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "Scoping"),
            com.sun.identity.liberty.ws.common.jaxb.ps.ScopingElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "AuthnResponse"),
            com.sun.identity.liberty.ws.common.jaxb.ps.AuthnResponseElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "IDPEntries"),
            com.sun.identity.liberty.ws.common.jaxb.ps.IDPEntriesElement.class);
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "RelayState"),
            com.sun.identity.liberty.ws.common.jaxb.ps.RelayStateElement.class);
        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "NameIdentifierMappingResponse"),
            com.sun.identity.liberty.ws.common.jaxb.ps.NameIdentifierMappingResponseElement.class);

        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "AuthnRequestEnvelope"),
            com.sun.identity.liberty.ws.common.jaxb.ps.AuthnRequestEnvelopeElement.class);
        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "OldProvidedNameIdentifier"),
            com.sun.identity.liberty.ws.common.jaxb.ps.OldProvidedNameIdentifierElement.class);

        rootTagMap.put(
            new QName(
                "urn:liberty:iff:2003-08",
                "RegisterNameIdentifierResponse"),
            com.sun.identity.liberty.ws.common.jaxb.ps.RegisterNameIdentifierResponseElement.class);
        // This is the last root entry, making 33 in all, one for each element interface listed in
        // defaultImplementations. The namespace string is written out literally in every QName, so
        // changing it means editing all 33 entries.
        rootTagMap.put(
            new QName("urn:liberty:iff:2003-08", "ProviderID"),
            com.sun.identity.liberty.ws.common.jaxb.ps.ProviderIDElement.class);
    }
}
