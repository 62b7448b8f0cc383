/*
 * Builds the data-binding context for elements in the SAML 2.0 assertion namespace. A static block
 * fills two lookup tables. One maps each content interface to the name of its implementation
 * class. The other maps qualified XML element names to element interfaces. Both tables are wrapped
 * in one GrammarInfoImpl, which every instance passes to the DefaultJAXBContextImpl constructor.
 * Generic creation and property access are left to that superclass, while the typed create methods
 * build each implementation directly with new. The JVM finishes class initialization, and so fills
 * both tables, before the first instance can be constructed.
 */
package com.sun.identity.saml2.jaxb.assertion;

import com.sun.identity.saml2.jaxb.assertion.impl.ActionElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.ActionTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AdviceElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AdviceTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AssertionElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AssertionIDRefElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AssertionTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AssertionURIRefElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AttributeElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AttributeStatementElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AttributeStatementTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AttributeTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AttributeValueElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AudienceElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AudienceRestrictionElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AudienceRestrictionTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthenticatingAuthorityElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextClassRefElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextDeclElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextDeclRefElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthnStatementElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthnStatementTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthzDecisionStatementElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.AuthzDecisionStatementTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.BaseIDAbstractTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.BaseIDElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.ConditionAbstractTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.ConditionElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.ConditionsElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.ConditionsTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.EncryptedAssertionElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.EncryptedAttributeElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.EncryptedElementTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.EncryptedIDElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.EvidenceElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.EvidenceTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.IssuerElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.JAXBVersion;
import com.sun.identity.saml2.jaxb.assertion.impl.KeyInfoConfirmationDataTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.NameIDElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.NameIDTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.OneTimeUseElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.OneTimeUseTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.ProxyRestrictionElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.ProxyRestrictionTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.StatementAbstractTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.StatementElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.SubjectConfirmationDataElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.SubjectConfirmationDataTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.SubjectConfirmationElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.SubjectConfirmationTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.SubjectElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.SubjectLocalityElementImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.SubjectLocalityTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.SubjectTypeImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.runtime.DefaultJAXBContextImpl;
import com.sun.identity.saml2.jaxb.assertion.impl.runtime.GrammarInfo;
import com.sun.identity.saml2.jaxb.assertion.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

/**
 * Acts both as the context, through its superclass, and as the factory for every bound type in the
 * package. Keep three things in step when adding or renaming a bound type: the string in
 * defaultImplementations, the rootTagMap entry for element interfaces, and the matching create
 * method.
 */
public class ObjectFactory
    extends DefaultJAXBContextImpl
{

    /**
     * Keys are interface Class objects and values are fully qualified implementation class names
     * held as plain strings, so the compiler never checks them against the imports. With 76 × 0.75
     * = 57, the requested capacity already covers the 56 entries put below. HashMap also rounds
     * the table up to 128 slots, giving a resize threshold of 96, so filling the map never
     * rehashes.
     */
    private static HashMap defaultImplementations = new HashMap(76, 0.75F);
    /**
     * Keys are QName objects and values are element interface classes. With the default capacity
     * of 16, the threshold starts at 12. The 13th of the 33 puts grows the table to 32 slots with
     * threshold 24, and the 25th grows it to 64 with threshold 48.
     */
    private static HashMap rootTagMap = new HashMap();
    /**
     * Java runs static initializers in textual order. Both maps are therefore allocated, but still
     * empty, when this GrammarInfoImpl is built, and the static block fills them only afterwards.
     * Any later entry can reach the grammar only through these same map objects. This single
     * instance is shared by every ObjectFactory through the constructor.
     */
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, com.sun.identity.saml2.jaxb.assertion.ObjectFactory.class);
    /**
     * Exposes the JAXBVersion class object as a constant. Reading it needs no instance of this
     * factory.
     */
    public static final Class version = JAXBVersion.class;

    static {
        // Runs once during class initialization, after the four fields above are assigned. It
        // registers 56 interfaces: 33 whose names end in Element and 23 whose names end in Type.
        // Each value must match the class that the corresponding create method instantiates with
        // new. A second put with the same key would silently replace the earlier value.
        defaultImplementations.put(ConditionsElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.ConditionsElementImpl");
        defaultImplementations.put(EncryptedElementType.class, "com.sun.identity.saml2.jaxb.assertion.impl.EncryptedElementTypeImpl");
        defaultImplementations.put(AuthnContextDeclRefElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextDeclRefElementImpl");
        defaultImplementations.put(EvidenceType.class, "com.sun.identity.saml2.jaxb.assertion.impl.EvidenceTypeImpl");
        defaultImplementations.put(ActionType.class, "com.sun.identity.saml2.jaxb.assertion.impl.ActionTypeImpl");
        defaultImplementations.put(AuthzDecisionStatementType.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthzDecisionStatementTypeImpl");
        defaultImplementations.put(EncryptedAssertionElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.EncryptedAssertionElementImpl");
        defaultImplementations.put(OneTimeUseElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.OneTimeUseElementImpl");
        defaultImplementations.put(OneTimeUseType.class, "com.sun.identity.saml2.jaxb.assertion.impl.OneTimeUseTypeImpl");
        // AttributeType and AttributeElement are registered as separate keys with separate
        // implementation classes. The same Element/Type pairing recurs for Conditions, Subject,
        // Advice, Evidence and the other names that have both forms.
        defaultImplementations.put(AttributeType.class, "com.sun.identity.saml2.jaxb.assertion.impl.AttributeTypeImpl");
        defaultImplementations.put(StatementElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.StatementElementImpl");
        defaultImplementations.put(AuthenticatingAuthorityElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthenticatingAuthorityElementImpl");
        defaultImplementations.put(ConditionsType.class, "com.sun.identity.saml2.jaxb.assertion.impl.ConditionsTypeImpl");
        defaultImplementations.put(AssertionType.class, "com.sun.identity.saml2.jaxb.assertion.impl.AssertionTypeImpl");
        defaultImplementations.put(SubjectLocalityElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.SubjectLocalityElementImpl");
        defaultImplementations.put(AuthnStatementElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthnStatementElementImpl");
        defaultImplementations.put(AssertionURIRefElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AssertionURIRefElementImpl");
        defaultImplementations.put(AttributeElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AttributeElementImpl");
        defaultImplementations.put(AuthzDecisionStatementElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthzDecisionStatementElementImpl");
        defaultImplementations.put(AudienceRestrictionType.class, "com.sun.identity.saml2.jaxb.assertion.impl.AudienceRestrictionTypeImpl");
        defaultImplementations.put(SubjectConfirmationType.class, "com.sun.identity.saml2.jaxb.assertion.impl.SubjectConfirmationTypeImpl");
        defaultImplementations.put(ProxyRestrictionElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.ProxyRestrictionElementImpl");
        defaultImplementations.put(AdviceElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AdviceElementImpl");
        defaultImplementations.put(SubjectElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.SubjectElementImpl");
        defaultImplementations.put(AdviceType.class, "com.sun.identity.saml2.jaxb.assertion.impl.AdviceTypeImpl");
        defaultImplementations.put(AttributeValueElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AttributeValueElementImpl");
        defaultImplementations.put(NameIDElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.NameIDElementImpl");
        defaultImplementations.put(AuthnContextType.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextTypeImpl");
        defaultImplementations.put(AssertionElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AssertionElementImpl");
        defaultImplementations.put(BaseIDElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.BaseIDElementImpl");
        defaultImplementations.put(AttributeStatementType.class, "com.sun.identity.saml2.jaxb.assertion.impl.AttributeStatementTypeImpl");
        defaultImplementations.put(AuthnContextElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextElementImpl");
        // The interfaces named with Abstract, here and below, still get concrete implementation
        // classes. The matching create methods instantiate them with new, which the compiler
        // allows only for non-abstract classes.
        defaultImplementations.put(StatementAbstractType.class, "com.sun.identity.saml2.jaxb.assertion.impl.StatementAbstractTypeImpl");
        // KeyInfoConfirmationDataType is one of the Type interfaces with no Element counterpart in
        // this factory, so it has no rootTagMap entry.
        defaultImplementations.put(KeyInfoConfirmationDataType.class, "com.sun.identity.saml2.jaxb.assertion.impl.KeyInfoConfirmationDataTypeImpl");
        defaultImplementations.put(SubjectConfirmationDataElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.SubjectConfirmationDataElementImpl");
        defaultImplementations.put(AudienceRestrictionElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AudienceRestrictionElementImpl");
        defaultImplementations.put(AttributeStatementElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AttributeStatementElementImpl");
        defaultImplementations.put(NameIDType.class, "com.sun.identity.saml2.jaxb.assertion.impl.NameIDTypeImpl");
        defaultImplementations.put(SubjectLocalityType.class, "com.sun.identity.saml2.jaxb.assertion.impl.SubjectLocalityTypeImpl");
        defaultImplementations.put(EncryptedIDElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.EncryptedIDElementImpl");
        defaultImplementations.put(AuthnContextClassRefElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextClassRefElementImpl");
        defaultImplementations.put(SubjectType.class, "com.sun.identity.saml2.jaxb.assertion.impl.SubjectTypeImpl");
        defaultImplementations.put(EncryptedAttributeElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.EncryptedAttributeElementImpl");
        defaultImplementations.put(EvidenceElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.EvidenceElementImpl");
        defaultImplementations.put(IssuerElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.IssuerElementImpl");
        defaultImplementations.put(AudienceElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AudienceElementImpl");
        defaultImplementations.put(SubjectConfirmationElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.SubjectConfirmationElementImpl");
        defaultImplementations.put(ConditionElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.ConditionElementImpl");
        defaultImplementations.put(SubjectConfirmationDataType.class, "com.sun.identity.saml2.jaxb.assertion.impl.SubjectConfirmationDataTypeImpl");
        defaultImplementations.put(ConditionAbstractType.class, "com.sun.identity.saml2.jaxb.assertion.impl.ConditionAbstractTypeImpl");
        defaultImplementations.put(ActionElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.ActionElementImpl");
        defaultImplementations.put(AssertionIDRefElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AssertionIDRefElementImpl");
        defaultImplementations.put(BaseIDAbstractType.class, "com.sun.identity.saml2.jaxb.assertion.impl.BaseIDAbstractTypeImpl");
        defaultImplementations.put(AuthnContextDeclElement.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthnContextDeclElementImpl");
        defaultImplementations.put(AuthnStatementType.class, "com.sun.identity.saml2.jaxb.assertion.impl.AuthnStatementTypeImpl");
        defaultImplementations.put(ProxyRestrictionType.class, "com.sun.identity.saml2.jaxb.assertion.impl.ProxyRestrictionTypeImpl");
        // Registers exactly one root tag for each of the 33 Element interfaces above and none for
        // the 23 Type interfaces. Every key uses the same namespace URI. QName equality compares
        // namespace URI and local part but ignores the prefix. For example, an element written as
        // saml:Issuer, with that prefix bound to this namespace, yields the key (namespace,
        // "Issuer") and finds IssuerElement.class.
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Subject"), SubjectElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "EncryptedAssertion"), EncryptedAssertionElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Advice"), AdviceElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "SubjectLocality"), SubjectLocalityElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion"), AssertionElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AudienceRestriction"), AudienceRestrictionElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Evidence"), EvidenceElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Statement"), StatementElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "SubjectConfirmationData"), SubjectConfirmationDataElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContext"), AuthnContextElement.class);
        // Local parts are case-sensitive and must match exactly. "Conditions" and "Condition" are
        // distinct keys mapping to different interfaces, and a lower-case "conditions" would match
        // neither.
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Conditions"), ConditionsElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Condition"), ConditionElement.class);
        // AttributeValue, Attribute and AttributeStatement are three independent keys. Only the
        // full local part decides which interface a name resolves to.
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue"), AttributeValueElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnStatement"), AuthnStatementElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AssertionURIRef"), AssertionURIRefElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AssertionIDRef"), AssertionIDRefElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "SubjectConfirmation"), SubjectConfirmationElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextClassRef"), AuthnContextClassRefElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Audience"), AudienceElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "ProxyRestriction"), ProxyRestrictionElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Action"), ActionElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "EncryptedID"), EncryptedIDElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthzDecisionStatement"), AuthzDecisionStatementElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthenticatingAuthority"), AuthenticatingAuthorityElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer"), IssuerElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextDeclRef"), AuthnContextDeclRefElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "OneTimeUse"), OneTimeUseElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "EncryptedAttribute"), EncryptedAttributeElement.class);
        // NameID, BaseID and EncryptedID each map to their own element interface here, although
        // all three are registered in the same namespace.
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "NameID"), NameIDElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "BaseID"), BaseIDElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AttributeStatement"), AttributeStatementElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Attribute"), AttributeElement.class);
        rootTagMap.put(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextDecl"), AuthnContextDeclElement.class);
    }

    /**
     * Class initialization has completed before any constructor runs, so the shared grammarInfo
     * already holds fully populated maps at this point. Every instance is built on that same
     * GrammarInfo object.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Passes the requested interface straight to DefaultJAXBContextImpl unchanged. Unlike the
     * typed create methods below, this method leaves the choice of returned object, and any
     * JAXBException, to the superclass.
     */
    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Adds nothing to the superclass lookup. Unknown names and their PropertyException are handled
     * entirely by DefaultJAXBContextImpl.
     */
    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    /**
     * Stores the value through DefaultJAXBContextImpl unchanged. Validation of the name and value,
     * and any PropertyException, come from the superclass.
     */
    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Each typed create method returns a new object on every call, with no caching or pooling, and
     * callers see only the interface type. These methods call the implementation constructor
     * directly and never consult defaultImplementations. Changing an implementation class
     * therefore needs an edit here as well as in the map. Callers must still handle the declared
     * JAXBException.
     */
    public ConditionsElement createConditionsElement()
        throws JAXBException
    {
        return new ConditionsElementImpl();
    }

    /**
     * EncryptedElementType is registered only as a Type and has no rootTagMap entry.
     */
    public EncryptedElementType createEncryptedElementType()
        throws JAXBException
    {
        return new EncryptedElementTypeImpl();
    }

    /**
     * The no-argument form leaves the content for the caller to set afterwards. The String
     * overload below hands an initial value straight to the implementation constructor.
     */
    public AuthnContextDeclRefElement createAuthnContextDeclRefElement()
        throws JAXBException
    {
        return new AuthnContextDeclRefElementImpl();
    }

    /**
     * One of six String overloads in this factory. The others are for AuthenticatingAuthority,
     * AssertionURIRef, AuthnContextClassRef, Audience and AssertionIDRef. The argument is
     * forwarded as given, so a null reaches the implementation constructor without any check here.
     */
    public AuthnContextDeclRefElement createAuthnContextDeclRefElement(String value)
        throws JAXBException
    {
        return new AuthnContextDeclRefElementImpl(value);
    }

    /**
     * Returns the Type form. The Element form with its own rootTagMap entry comes from
     * createEvidenceElement further down.
     */
    public EvidenceType createEvidenceType()
        throws JAXBException
    {
        return new EvidenceTypeImpl();
    }

    public ActionType createActionType()
        throws JAXBException
    {
        return new ActionTypeImpl();
    }

    /**
     * Builds the Type form of the authorization decision statement, which is a separate class from
     * the one returned by createAuthzDecisionStatementElement.
     */
    public AuthzDecisionStatementType createAuthzDecisionStatementType()
        throws JAXBException
    {
        return new AuthzDecisionStatementTypeImpl();
    }

    public EncryptedAssertionElement createEncryptedAssertionElement()
        throws JAXBException
    {
        return new EncryptedAssertionElementImpl();
    }

    /**
     * OneTimeUse has both an Element and a Type form, and the next method builds the Type.
     */
    public OneTimeUseElement createOneTimeUseElement()
        throws JAXBException
    {
        return new OneTimeUseElementImpl();
    }

    public OneTimeUseType createOneTimeUseType()
        throws JAXBException
    {
        return new OneTimeUseTypeImpl();
    }

    public AttributeType createAttributeType()
        throws JAXBException
    {
        return new AttributeTypeImpl();
    }

    /**
     * StatementElement maps to the "Statement" root tag. StatementAbstractType is built separately
     * by createStatementAbstractType.
     */
    public StatementElement createStatementElement()
        throws JAXBException
    {
        return new StatementElementImpl();
    }

    public AuthenticatingAuthorityElement createAuthenticatingAuthorityElement()
        throws JAXBException
    {
        return new AuthenticatingAuthorityElementImpl();
    }

    /**
     * Forwards the String to the implementation constructor, like the other single-value
     * overloads.
     */
    public AuthenticatingAuthorityElement createAuthenticatingAuthorityElement(String value)
        throws JAXBException
    {
        return new AuthenticatingAuthorityElementImpl(value);
    }

    public ConditionsType createConditionsType()
        throws JAXBException
    {
        return new ConditionsTypeImpl();
    }

    /**
     * Builds the assertion Type form. Only createAssertionElement returns the interface registered
     * under the "Assertion" root tag.
     */
    public AssertionType createAssertionType()
        throws JAXBException
    {
        return new AssertionTypeImpl();
    }

    public SubjectLocalityElement createSubjectLocalityElement()
        throws JAXBException
    {
        return new SubjectLocalityElementImpl();
    }

    public AuthnStatementElement createAuthnStatementElement()
        throws JAXBException
    {
        return new AuthnStatementElementImpl();
    }

    public AssertionURIRefElement createAssertionURIRefElement()
        throws JAXBException
    {
        return new AssertionURIRefElementImpl();
    }

    /**
     * Same pattern as the other String overloads: the value passes through to the constructor
     * unchanged.
     */
    public AssertionURIRefElement createAssertionURIRefElement(String value)
        throws JAXBException
    {
        return new AssertionURIRefElementImpl(value);
    }

    public AttributeElement createAttributeElement()
        throws JAXBException
    {
        return new AttributeElementImpl();
    }

    /**
     * Element form of the authorization decision statement, registered under
     * "AuthzDecisionStatement".
     */
    public AuthzDecisionStatementElement createAuthzDecisionStatementElement()
        throws JAXBException
    {
        return new AuthzDecisionStatementElementImpl();
    }

    public AudienceRestrictionType createAudienceRestrictionType()
        throws JAXBException
    {
        return new AudienceRestrictionTypeImpl();
    }

    /**
     * SubjectConfirmationType is distinct from both SubjectConfirmationElement and
     * SubjectConfirmationDataType, each of which has its own create method below.
     */
    public SubjectConfirmationType createSubjectConfirmationType()
        throws JAXBException
    {
        return new SubjectConfirmationTypeImpl();
    }

    public ProxyRestrictionElement createProxyRestrictionElement()
        throws JAXBException
    {
        return new ProxyRestrictionElementImpl();
    }

    public AdviceElement createAdviceElement()
        throws JAXBException
    {
        return new AdviceElementImpl();
    }

    public SubjectElement createSubjectElement()
        throws JAXBException
    {
        return new SubjectElementImpl();
    }

    /**
     * Type form of Advice, and the counterpart of createAdviceElement above.
     */
    public AdviceType createAdviceType()
        throws JAXBException
    {
        return new AdviceTypeImpl();
    }

    /**
     * AttributeValueElement has no Type counterpart in this factory, so only this method and the
     * "AttributeValue" root tag refer to it.
     */
    public AttributeValueElement createAttributeValueElement()
        throws JAXBException
    {
        return new AttributeValueElementImpl();
    }

    /**
     * Unlike the single-value elements above, NameIDElement has no String overload, so any content
     * must be set on the returned object.
     */
    public NameIDElement createNameIDElement()
        throws JAXBException
    {
        return new NameIDElementImpl();
    }

    public AuthnContextType createAuthnContextType()
        throws JAXBException
    {
        return new AuthnContextTypeImpl();
    }

    /**
     * Returns the interface that rootTagMap associates with the "Assertion" element name.
     */
    public AssertionElement createAssertionElement()
        throws JAXBException
    {
        return new AssertionElementImpl();
    }

    public BaseIDElement createBaseIDElement()
        throws JAXBException
    {
        return new BaseIDElementImpl();
    }

    public AttributeStatementType createAttributeStatementType()
        throws JAXBException
    {
        return new AttributeStatementTypeImpl();
    }

    public AuthnContextElement createAuthnContextElement()
        throws JAXBException
    {
        return new AuthnContextElementImpl();
    }

    /**
     * Instantiated with new, so StatementAbstractTypeImpl is concrete despite the Abstract in its
     * interface name.
     */
    public StatementAbstractType createStatementAbstractType()
        throws JAXBException
    {
        return new StatementAbstractTypeImpl();
    }

    /**
     * The only create method for this interface, since no Element variant of key-info confirmation
     * data is registered.
     */
    public KeyInfoConfirmationDataType createKeyInfoConfirmationDataType()
        throws JAXBException
    {
        return new KeyInfoConfirmationDataTypeImpl();
    }

    public SubjectConfirmationDataElement createSubjectConfirmationDataElement()
        throws JAXBException
    {
        return new SubjectConfirmationDataElementImpl();
    }

    public AudienceRestrictionElement createAudienceRestrictionElement()
        throws JAXBException
    {
        return new AudienceRestrictionElementImpl();
    }

    public AttributeStatementElement createAttributeStatementElement()
        throws JAXBException
    {
        return new AttributeStatementElementImpl();
    }

    /**
     * Type form matching NameIDElement above. The two interfaces map to different implementation
     * classes in defaultImplementations.
     */
    public NameIDType createNameIDType()
        throws JAXBException
    {
        return new NameIDTypeImpl();
    }

    public SubjectLocalityType createSubjectLocalityType()
        throws JAXBException
    {
        return new SubjectLocalityTypeImpl();
    }

    /**
     * EncryptedIDElement is registered under "EncryptedID" in rootTagMap and has no Type form
     * here.
     */
    public EncryptedIDElement createEncryptedIDElement()
        throws JAXBException
    {
        return new EncryptedIDElementImpl();
    }

    public AuthnContextClassRefElement createAuthnContextClassRefElement()
        throws JAXBException
    {
        return new AuthnContextClassRefElementImpl();
    }

    /**
     * Single-value overload. The String goes straight to the implementation constructor.
     */
    public AuthnContextClassRefElement createAuthnContextClassRefElement(String value)
        throws JAXBException
    {
        return new AuthnContextClassRefElementImpl(value);
    }

    public SubjectType createSubjectType()
        throws JAXBException
    {
        return new SubjectTypeImpl();
    }

    public EncryptedAttributeElement createEncryptedAttributeElement()
        throws JAXBException
    {
        return new EncryptedAttributeElementImpl();
    }

    public EvidenceElement createEvidenceElement()
        throws JAXBException
    {
        return new EvidenceElementImpl();
    }

    /**
     * IssuerElement has neither a Type form nor a String overload in this factory.
     */
    public IssuerElement createIssuerElement()
        throws JAXBException
    {
        return new IssuerElementImpl();
    }

    public AudienceElement createAudienceElement()
        throws JAXBException
    {
        return new AudienceElementImpl();
    }

    /**
     * Audience is the only element in the audience-restriction group with a String overload.
     * AudienceRestriction has only the no-argument form.
     */
    public AudienceElement createAudienceElement(String value)
        throws JAXBException
    {
        return new AudienceElementImpl(value);
    }

    public SubjectConfirmationElement createSubjectConfirmationElement()
        throws JAXBException
    {
        return new SubjectConfirmationElementImpl();
    }

    public ConditionElement createConditionElement()
        throws JAXBException
    {
        return new ConditionElementImpl();
    }

    /**
     * Type form of subject confirmation data. createSubjectConfirmationDataElement above builds
     * the Element form registered under "SubjectConfirmationData".
     */
    public SubjectConfirmationDataType createSubjectConfirmationDataType()
        throws JAXBException
    {
        return new SubjectConfirmationDataTypeImpl();
    }

    /**
     * Concrete despite its name, because the implementation is created with new.
     */
    public ConditionAbstractType createConditionAbstractType()
        throws JAXBException
    {
        return new ConditionAbstractTypeImpl();
    }

    public ActionElement createActionElement()
        throws JAXBException
    {
        return new ActionElementImpl();
    }

    public AssertionIDRefElement createAssertionIDRefElement()
        throws JAXBException
    {
        return new AssertionIDRefElementImpl();
    }

    /**
     * Last of the six String overloads, with the value forwarded unchanged.
     */
    public AssertionIDRefElement createAssertionIDRefElement(String value)
        throws JAXBException
    {
        return new AssertionIDRefElementImpl(value);
    }

    /**
     * Concrete despite its name, like the other Abstract-named types in this factory.
     */
    public BaseIDAbstractType createBaseIDAbstractType()
        throws JAXBException
    {
        return new BaseIDAbstractTypeImpl();
    }

    public AuthnContextDeclElement createAuthnContextDeclElement()
        throws JAXBException
    {
        return new AuthnContextDeclElementImpl();
    }

    public AuthnStatementType createAuthnStatementType()
        throws JAXBException
    {
        return new AuthnStatementTypeImpl();
    }

    /**
     * Final create method: the Type form for ProxyRestriction, whose Element form is built by
     * createProxyRestrictionElement.
     */
    public ProxyRestrictionType createProxyRestrictionType()
        throws JAXBException
    {
        return new ProxyRestrictionTypeImpl();
    }

}
