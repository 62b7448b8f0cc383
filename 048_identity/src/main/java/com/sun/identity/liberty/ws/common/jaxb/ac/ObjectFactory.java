package com.sun.identity.liberty.ws.common.jaxb.ac;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

public class ObjectFactory
    extends com.sun.identity.federation.jaxb.entityconfig.impl.runtime.DefaultJAXBContextImpl
{
    /**
     * Keys are the content interfaces; values are implementation class names held as strings. A
     * misspelled name still compiles and fails only where the string is used to find the class.
     * Capacity 139 at load factor 0.75 allows at least 104 entries (139 × 0.75 = 104.25) before
     * the table grows. The static block adds 103, so the map is not resized during class
     * initialization.
     */
    private static java.util.HashMap defaultImplementations = new java.util.HashMap(139, ((float) 0.75));
    /**
     * Maps a qualified element name to the Element interface registered for it. No Type interface
     * is ever a value here.
     */
    private static java.util.HashMap rootTagMap = new java.util.HashMap();
    /**
     * Java runs static initializers in textual order, so this line executes before the static
     * block below. Both maps are still empty when they are handed to GrammarInfoImpl, and they are
     * filled in place afterward. Entries must therefore go into these same map objects. Assigning
     * a new map to either field later would not reach grammarInfo, which was given the original
     * objects.
     */
    public final static com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfo grammarInfo = new com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.class);
    /**
     * Evaluating this class literal during ObjectFactory's initialization requires the impl
     * package's JAXBVersion class to be loadable. The literal does not run JAXBVersion's own
     * static initializer.
     */
    public final static java.lang.Class version = (com.sun.identity.liberty.ws.common.jaxb.ac.impl.JAXBVersion.class);
 
    static {
         // Each interface X in this package maps to the name of impl.XImpl. The list has both the
         // Type and the Element interface of each component: 52 Type entries and 51 Element
         // entries, 103 in all. EmptyType is the only Type without an Element partner. The create
         // methods below build the same Impl classes by direct constructor calls, so a renamed
         // Impl class has to change in both places. A repeated key would silently replace the
         // earlier value.
         defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.EmptyType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.EmptyTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AlphabetType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AlphabetTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.TechnicalProtectionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.TechnicalProtectionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SmartcardType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SmartcardTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.OperationalProtectionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.OperationalProtectionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SecurityAuditElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SecurityAuditElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.IdentificationType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.IdentificationTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PrivateKeyProtectionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PrivateKeyProtectionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitSessionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitSessionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.KeyActivationType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeyActivationTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.KeySharingType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeySharingTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementRefElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.GoverningAgreementRefElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.OperationalProtectionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.OperationalProtectionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkEndToEndEncryptionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkEndToEndEncryptionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.WTLSElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.WTLSElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitDurationElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitDurationElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SecretKeyProtectionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SecretKeyProtectionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationContextStatementType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticationContextStatementTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ExtensionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ExtensionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitUsagesElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitUsagesElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatingAuthorityType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatingAuthorityTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.KeyStorageElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeyStorageElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.IPAddressElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.IPAddressElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretChallengeResponseType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SharedSecretChallengeResponseTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AlphabetElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AlphabetElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkRadioEncryptionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkRadioEncryptionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.StatusType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.StatusTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.DeactivationCallCenterElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.DeactivationCallCenterElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationPinType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationPinTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.TokenType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.TokenTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitDurationType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitDurationTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkNoEncryptionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkNoEncryptionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.TimeSyncTokenType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.TimeSyncTokenTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkNoEncryptionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkNoEncryptionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PrincipalAuthenticationMechanismElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PrincipalAuthenticationMechanismElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretDynamicPlaintextType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SharedSecretDynamicPlaintextTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PhysicalVerificationElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PhysicalVerificationElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SSLElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SSLElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricDecryptionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AsymmetricDecryptionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PrivateKeyProtectionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PrivateKeyProtectionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SwitchAuditType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SwitchAuditTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationMethodType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticationMethodTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretDynamicPlaintextElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SharedSecretDynamicPlaintextElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretChallengeResponseElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SharedSecretChallengeResponseElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitUsagesType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitUsagesTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.GenerationElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.GenerationElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.IPAddressType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.IPAddressTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricKeyAgreementElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AsymmetricKeyAgreementElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricKeyAgreementType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AsymmetricKeyAgreementTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PreviousSessionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PreviousSessionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatingAuthorityElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatingAuthorityElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.IdentificationElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.IdentificationElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ExtensionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ExtensionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PreviousSessionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PreviousSessionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationContextStatementElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticationContextStatementElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.TokenElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.TokenElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.DigSigType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.DigSigTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ResumeSessionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ResumeSessionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SwitchAuditElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SwitchAuditElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementsElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.GoverningAgreementsElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatorElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ResumeSessionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ResumeSessionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricDecryptionType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AsymmetricDecryptionTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.KeyActivationElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeyActivationElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PasswordType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PasswordTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ZeroKnowledgeType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ZeroKnowledgeTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.WrittenConsentElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.WrittenConsentElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.DeactivationCallCenterType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.DeactivationCallCenterTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SmartcardElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SmartcardElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.HTTPType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.HTTPTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkEndToEndEncryptionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkEndToEndEncryptionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SecurityAuditType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SecurityAuditTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.LengthElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.LengthElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorTransportProtocolElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatorTransportProtocolElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorTransportProtocolType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatorTransportProtocolTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkRadioEncryptionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkRadioEncryptionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.WTLSType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.WTLSTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementsType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.GoverningAgreementsTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitSessionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitSessionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.TechnicalProtectionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.TechnicalProtectionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PhysicalVerificationType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PhysicalVerificationTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.KeySharingElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeySharingElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SecretKeyProtectionElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SecretKeyProtectionElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.DigSigElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.DigSigElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PasswordElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PasswordElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.SSLType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.SSLTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.PrincipalAuthenticationMechanismType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.PrincipalAuthenticationMechanismTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.KeyStorageType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeyStorageTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.IPSecElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.IPSecElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.StatusElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.StatusElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.HTTPElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.HTTPElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.GenerationType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.GenerationTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.LengthType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.LengthTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ActivationPinElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationPinElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.ZeroKnowledgeElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.ZeroKnowledgeElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatorTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.IPSecType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.IPSecTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationMethodElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticationMethodElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.WrittenConsentType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.WrittenConsentTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementRefType.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.GoverningAgreementRefTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.ac.TimeSyncTokenElement.class), "com.sun.identity.liberty.ws.common.jaxb.ac.impl.TimeSyncTokenElementImpl");
        // There is one root tag per Element interface registered above, 51 in all. Each local part
        // is the interface name without its "Element" suffix, e.g. "Length" for LengthElement.
        // QName equality compares only the namespace URI and the local part, so the prefix a
        // document uses for urn:liberty:ac:2003-08 does not matter. The namespace string must be
        // spelled identically in every entry. A repeated QName would replace the earlier class.
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Length"), (com.sun.identity.liberty.ws.common.jaxb.ac.LengthElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Status"), (com.sun.identity.liberty.ws.common.jaxb.ac.StatusElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "SwitchAudit"), (com.sun.identity.liberty.ws.common.jaxb.ac.SwitchAuditElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "PrivateKeyProtection"), (com.sun.identity.liberty.ws.common.jaxb.ac.PrivateKeyProtectionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Identification"), (com.sun.identity.liberty.ws.common.jaxb.ac.IdentificationElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "AsymmetricKeyAgreement"), (com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricKeyAgreementElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Token"), (com.sun.identity.liberty.ws.common.jaxb.ac.TokenElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Generation"), (com.sun.identity.liberty.ws.common.jaxb.ac.GenerationElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "SSL"), (com.sun.identity.liberty.ws.common.jaxb.ac.SSLElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "ActivationLimitSession"), (com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitSessionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "ActivationLimitDuration"), (com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitDurationElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "MobileNetworkRadioEncryption"), (com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkRadioEncryptionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "DigSig"), (com.sun.identity.liberty.ws.common.jaxb.ac.DigSigElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "TimeSyncToken"), (com.sun.identity.liberty.ws.common.jaxb.ac.TimeSyncTokenElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "ZeroKnowledge"), (com.sun.identity.liberty.ws.common.jaxb.ac.ZeroKnowledgeElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "ActivationPin"), (com.sun.identity.liberty.ws.common.jaxb.ac.ActivationPinElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "DeactivationCallCenter"), (com.sun.identity.liberty.ws.common.jaxb.ac.DeactivationCallCenterElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "MobileNetworkNoEncryption"), (com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkNoEncryptionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "AuthenticationContextStatement"), (com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationContextStatementElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Password"), (com.sun.identity.liberty.ws.common.jaxb.ac.PasswordElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "AuthenticatorTransportProtocol"), (com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorTransportProtocolElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "AsymmetricDecryption"), (com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricDecryptionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "IPAddress"), (com.sun.identity.liberty.ws.common.jaxb.ac.IPAddressElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "ResumeSession"), (com.sun.identity.liberty.ws.common.jaxb.ac.ResumeSessionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "SharedSecretDynamicPlaintext"), (com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretDynamicPlaintextElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "SharedSecretChallengeResponse"), (com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretChallengeResponseElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "WTLS"), (com.sun.identity.liberty.ws.common.jaxb.ac.WTLSElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "KeySharing"), (com.sun.identity.liberty.ws.common.jaxb.ac.KeySharingElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "ActivationLimitUsages"), (com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitUsagesElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "SecretKeyProtection"), (com.sun.identity.liberty.ws.common.jaxb.ac.SecretKeyProtectionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Smartcard"), (com.sun.identity.liberty.ws.common.jaxb.ac.SmartcardElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "GoverningAgreements"), (com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementsElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "WrittenConsent"), (com.sun.identity.liberty.ws.common.jaxb.ac.WrittenConsentElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "GoverningAgreementRef"), (com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementRefElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "PhysicalVerification"), (com.sun.identity.liberty.ws.common.jaxb.ac.PhysicalVerificationElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "OperationalProtection"), (com.sun.identity.liberty.ws.common.jaxb.ac.OperationalProtectionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Alphabet"), (com.sun.identity.liberty.ws.common.jaxb.ac.AlphabetElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "PrincipalAuthenticationMechanism"), (com.sun.identity.liberty.ws.common.jaxb.ac.PrincipalAuthenticationMechanismElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "AuthenticationMethod"), (com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationMethodElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "MobileNetworkEndToEndEncryption"), (com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkEndToEndEncryptionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "ActivationLimit"), (com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "IPSec"), (com.sun.identity.liberty.ws.common.jaxb.ac.IPSecElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Extension"), (com.sun.identity.liberty.ws.common.jaxb.ac.ExtensionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "PreviousSession"), (com.sun.identity.liberty.ws.common.jaxb.ac.PreviousSessionElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "Authenticator"), (com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "AuthenticatingAuthority"), (com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatingAuthorityElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "KeyStorage"), (com.sun.identity.liberty.ws.common.jaxb.ac.KeyStorageElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "KeyActivation"), (com.sun.identity.liberty.ws.common.jaxb.ac.KeyActivationElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "HTTP"), (com.sun.identity.liberty.ws.common.jaxb.ac.HTTPElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "SecurityAudit"), (com.sun.identity.liberty.ws.common.jaxb.ac.SecurityAuditElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("urn:liberty:ac:2003-08", "TechnicalProtection"), (com.sun.identity.liberty.ws.common.jaxb.ac.TechnicalProtectionElement.class));
    }
    /**
     *  Creates a new instance of the ObjectFactory
     *  
     */
    public ObjectFactory() {
        // Every instance shares the one static grammarInfo. Class initialization, including the
        // static block, finishes before any constructor can run, so both maps are fully populated
        // by the time the superclass receives them.
        super(grammarInfo);
    }

    /**
     *  Creates a new instance of the specified content interface.
     *  
     * @param javaContentInterface Interface class to instantiate.
     * @return Instance of the generated class that implements the interface.
     * @exception JAXBException Instantiation-related exceptions.
     */
    public java.lang.Object newInstance(java.lang.Class javaContentInterface)
        throws javax.xml.bind.JAXBException
    {
        // The argument is passed through unchanged, null included. This class does no check of its
        // own that the interface appears in defaultImplementations.
        return super.newInstance(javaContentInterface);
    }


    /**
     *  Gets an object that has been set on the property of the underlying implementation.
     *  
     * @param name The property name. This value must be non-null.
     * @exception PropertyException Property was not recognized by this context.
     * @return Value of the property.
     */
    public Object getProperty(java.lang.String name)
        throws javax.xml.bind.PropertyException
    {
        // The name goes straight to the superclass, null included. The non-null rule in the
        // Javadoc is not enforced in this class.
        return super.getProperty(name);
    }

    /**
     *  Sets property for the underlying implementation of this context.
     *  
     * @param name The property name. This value must be non-null.
     * @throws PropertyException Property was not recognized by the context.
     * @param value The property value. This value must be non-null.
     */
    public void setProperty(java.lang.String name, java.lang.Object value)
        throws javax.xml.bind.PropertyException
    {
        // This is the same pass-through as getProperty: neither name nor value is checked for null
        // here.
        super.setProperty(name, value);
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.EmptyType createEmptyType()
        throws javax.xml.bind.JAXBException
    {
        // Every create method below returns a fresh object on each call, never cached and never
        // null. Each builds its Impl class directly rather than through defaultImplementations.
        // EmptyType is the only Type with no Element partner and no root tag.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.EmptyTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AlphabetType createAlphabetType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to AlphabetType. The tag Alphabet is registered for AlphabetElement,
        // which createAlphabetElement builds.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AlphabetTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.TechnicalProtectionType createTechnicalProtectionType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag TechnicalProtection belongs to
        // TechnicalProtectionElement, not to this interface.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.TechnicalProtectionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SmartcardType createSmartcardType()
        throws javax.xml.bind.JAXBException
    {
        // The root tag Smartcard is registered for SmartcardElement. This Type form has no
        // rootTagMap entry.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SmartcardTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.OperationalProtectionType createOperationalProtectionType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. OperationalProtection maps to
        // OperationalProtectionElement instead.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.OperationalProtectionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SecurityAuditElement createSecurityAuditElement()
        throws javax.xml.bind.JAXBException
    {
        // SecurityAuditElement is the interface rootTagMap holds for the tag SecurityAudit.
        // createSecurityAuditType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SecurityAuditElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.IdentificationType createIdentificationType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to IdentificationType. Identification is registered for
        // IdentificationElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.IdentificationTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PrivateKeyProtectionType createPrivateKeyProtectionType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag PrivateKeyProtection belongs to
        // PrivateKeyProtectionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PrivateKeyProtectionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitSessionType createActivationLimitSessionType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for this Type. ActivationLimitSession maps to
        // ActivationLimitSessionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitSessionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.KeyActivationType createKeyActivationType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The tag KeyActivation is registered for KeyActivationElement, not
        // this interface.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeyActivationTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.KeySharingType createKeySharingType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to KeySharingType. KeySharing belongs to KeySharingElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeySharingTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementRefElement createGoverningAgreementRefElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag GoverningAgreementRef.
        // createGoverningAgreementRefType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.GoverningAgreementRefElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.OperationalProtectionElement createOperationalProtectionElement()
        throws javax.xml.bind.JAXBException
    {
        // OperationalProtectionElement is what rootTagMap holds for OperationalProtection. Its
        // Type counterpart comes from createOperationalProtectionType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.OperationalProtectionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkEndToEndEncryptionType createMobileNetworkEndToEndEncryptionType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. MobileNetworkEndToEndEncryption maps to
        // MobileNetworkEndToEndEncryptionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkEndToEndEncryptionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.WTLSElement createWTLSElement()
        throws javax.xml.bind.JAXBException
    {
        // WTLSElement is registered for the root tag WTLS. createWTLSType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.WTLSElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitDurationElement createActivationLimitDurationElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for ActivationLimitDuration. The Type form comes
        // from createActivationLimitDurationType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitDurationElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SecretKeyProtectionType createSecretKeyProtectionType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to SecretKeyProtectionType. SecretKeyProtection is registered for
        // SecretKeyProtectionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SecretKeyProtectionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationContextStatementType createAuthenticationContextStatementType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag AuthenticationContextStatement belongs to
        // AuthenticationContextStatementElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticationContextStatementTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ExtensionType createExtensionType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for ExtensionType. Extension maps to ExtensionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ExtensionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitUsagesElement createActivationLimitUsagesElement()
        throws javax.xml.bind.JAXBException
    {
        // ActivationLimitUsagesElement is registered for the root tag ActivationLimitUsages.
        // createActivationLimitUsagesType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitUsagesElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatingAuthorityType createAuthenticatingAuthorityType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. AuthenticatingAuthority maps to
        // AuthenticatingAuthorityElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatingAuthorityTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.KeyStorageElement createKeyStorageElement()
        throws javax.xml.bind.JAXBException
    {
        // KeyStorageElement is what rootTagMap holds for KeyStorage. Its Type counterpart comes
        // from createKeyStorageType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeyStorageElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.IPAddressElement createIPAddressElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag IPAddress. createIPAddressType gives
        // the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.IPAddressElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretChallengeResponseType createSharedSecretChallengeResponseType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to this Type. SharedSecretChallengeResponse is registered for
        // SharedSecretChallengeResponseElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SharedSecretChallengeResponseTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AlphabetElement createAlphabetElement()
        throws javax.xml.bind.JAXBException
    {
        // AlphabetElement is what rootTagMap holds for Alphabet. createAlphabetType gives the Type
        // form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AlphabetElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkRadioEncryptionType createMobileNetworkRadioEncryptionType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag MobileNetworkRadioEncryption belongs to
        // MobileNetworkRadioEncryptionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkRadioEncryptionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.StatusType createStatusType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for StatusType. Status maps to StatusElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.StatusTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.DeactivationCallCenterElement createDeactivationCallCenterElement()
        throws javax.xml.bind.JAXBException
    {
        // DeactivationCallCenterElement is registered for the root tag DeactivationCallCenter.
        // createDeactivationCallCenterType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.DeactivationCallCenterElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationPinType createActivationPinType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. ActivationPin maps to ActivationPinElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationPinTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.TokenType createTokenType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to TokenType. Token is registered for TokenElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.TokenTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitDurationType createActivationLimitDurationType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag ActivationLimitDuration belongs to
        // ActivationLimitDurationElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitDurationTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkNoEncryptionType createMobileNetworkNoEncryptionType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for this Type. MobileNetworkNoEncryption maps to
        // MobileNetworkNoEncryptionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkNoEncryptionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.TimeSyncTokenType createTimeSyncTokenType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. TimeSyncToken is registered for
        // TimeSyncTokenElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.TimeSyncTokenTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkNoEncryptionElement createMobileNetworkNoEncryptionElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for MobileNetworkNoEncryption.
        // createMobileNetworkNoEncryptionType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkNoEncryptionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PrincipalAuthenticationMechanismElement createPrincipalAuthenticationMechanismElement()
        throws javax.xml.bind.JAXBException
    {
        // PrincipalAuthenticationMechanismElement is registered for the root tag
        // PrincipalAuthenticationMechanism. The Type form comes from
        // createPrincipalAuthenticationMechanismType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PrincipalAuthenticationMechanismElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretDynamicPlaintextType createSharedSecretDynamicPlaintextType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to this Type. SharedSecretDynamicPlaintext belongs to
        // SharedSecretDynamicPlaintextElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SharedSecretDynamicPlaintextTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PhysicalVerificationElement createPhysicalVerificationElement()
        throws javax.xml.bind.JAXBException
    {
        // PhysicalVerificationElement is what rootTagMap holds for PhysicalVerification.
        // createPhysicalVerificationType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PhysicalVerificationElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SSLElement createSSLElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag SSL. createSSLType gives the Type
        // form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SSLElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricDecryptionElement createAsymmetricDecryptionElement()
        throws javax.xml.bind.JAXBException
    {
        // AsymmetricDecryptionElement is registered for AsymmetricDecryption. Its Type counterpart
        // comes from createAsymmetricDecryptionType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AsymmetricDecryptionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PrivateKeyProtectionElement createPrivateKeyProtectionElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for PrivateKeyProtection.
        // createPrivateKeyProtectionType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PrivateKeyProtectionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SwitchAuditType createSwitchAuditType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. SwitchAudit maps to SwitchAuditElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SwitchAuditTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationMethodType createAuthenticationMethodType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to AuthenticationMethodType. AuthenticationMethod is registered for
        // AuthenticationMethodElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticationMethodTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretDynamicPlaintextElement createSharedSecretDynamicPlaintextElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag SharedSecretDynamicPlaintext.
        // createSharedSecretDynamicPlaintextType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SharedSecretDynamicPlaintextElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SharedSecretChallengeResponseElement createSharedSecretChallengeResponseElement()
        throws javax.xml.bind.JAXBException
    {
        // SharedSecretChallengeResponseElement is what rootTagMap holds for
        // SharedSecretChallengeResponse. The Type form comes from
        // createSharedSecretChallengeResponseType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SharedSecretChallengeResponseElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitUsagesType createActivationLimitUsagesType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag ActivationLimitUsages belongs to
        // ActivationLimitUsagesElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitUsagesTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.GenerationElement createGenerationElement()
        throws javax.xml.bind.JAXBException
    {
        // GenerationElement is registered for the root tag Generation. createGenerationType gives
        // the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.GenerationElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.IPAddressType createIPAddressType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for IPAddressType. IPAddress maps to IPAddressElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.IPAddressTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricKeyAgreementElement createAsymmetricKeyAgreementElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for AsymmetricKeyAgreement.
        // createAsymmetricKeyAgreementType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AsymmetricKeyAgreementElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricKeyAgreementType createAsymmetricKeyAgreementType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. AsymmetricKeyAgreement is registered for
        // AsymmetricKeyAgreementElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AsymmetricKeyAgreementTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PreviousSessionElement createPreviousSessionElement()
        throws javax.xml.bind.JAXBException
    {
        // PreviousSessionElement is registered for the root tag PreviousSession.
        // createPreviousSessionType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PreviousSessionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatingAuthorityElement createAuthenticatingAuthorityElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for AuthenticatingAuthority. The Type form comes
        // from createAuthenticatingAuthorityType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatingAuthorityElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.IdentificationElement createIdentificationElement()
        throws javax.xml.bind.JAXBException
    {
        // IdentificationElement is registered for the root tag Identification.
        // createIdentificationType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.IdentificationElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ExtensionElement createExtensionElement()
        throws javax.xml.bind.JAXBException
    {
        // ExtensionElement is what rootTagMap holds for Extension. Its Type counterpart comes from
        // createExtensionType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ExtensionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PreviousSessionType createPreviousSessionType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to PreviousSessionType. PreviousSession belongs to
        // PreviousSessionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PreviousSessionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationContextStatementElement createAuthenticationContextStatementElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag AuthenticationContextStatement.
        // createAuthenticationContextStatementType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticationContextStatementElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.TokenElement createTokenElement()
        throws javax.xml.bind.JAXBException
    {
        // TokenElement is what rootTagMap holds for Token. createTokenType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.TokenElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.DigSigType createDigSigType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. DigSig maps to DigSigElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.DigSigTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ResumeSessionType createResumeSessionType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to ResumeSessionType. ResumeSession is registered for
        // ResumeSessionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ResumeSessionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SwitchAuditElement createSwitchAuditElement()
        throws javax.xml.bind.JAXBException
    {
        // SwitchAuditElement is registered for the root tag SwitchAudit. createSwitchAuditType
        // gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SwitchAuditElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementsElement createGoverningAgreementsElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for GoverningAgreements.
        // createGoverningAgreementsType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.GoverningAgreementsElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorElement createAuthenticatorElement()
        throws javax.xml.bind.JAXBException
    {
        // AuthenticatorElement is registered for the root tag Authenticator. Its Type counterpart
        // comes from createAuthenticatorType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatorElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ResumeSessionElement createResumeSessionElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for ResumeSession. createResumeSessionType gives
        // the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ResumeSessionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitElement createActivationLimitElement()
        throws javax.xml.bind.JAXBException
    {
        // ActivationLimitElement is registered for the root tag ActivationLimit.
        // createActivationLimitType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AsymmetricDecryptionType createAsymmetricDecryptionType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag AsymmetricDecryption belongs to
        // AsymmetricDecryptionElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AsymmetricDecryptionTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.KeyActivationElement createKeyActivationElement()
        throws javax.xml.bind.JAXBException
    {
        // KeyActivationElement is what rootTagMap holds for KeyActivation. createKeyActivationType
        // gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeyActivationElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PasswordType createPasswordType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for PasswordType. Password maps to PasswordElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PasswordTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ZeroKnowledgeType createZeroKnowledgeType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. ZeroKnowledge is registered for
        // ZeroKnowledgeElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ZeroKnowledgeTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.WrittenConsentElement createWrittenConsentElement()
        throws javax.xml.bind.JAXBException
    {
        // WrittenConsentElement is registered for the root tag WrittenConsent.
        // createWrittenConsentType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.WrittenConsentElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.DeactivationCallCenterType createDeactivationCallCenterType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to this Type. DeactivationCallCenter belongs to
        // DeactivationCallCenterElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.DeactivationCallCenterTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SmartcardElement createSmartcardElement()
        throws javax.xml.bind.JAXBException
    {
        // SmartcardElement is what rootTagMap holds for Smartcard. createSmartcardType gives the
        // Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SmartcardElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.HTTPType createHTTPType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. HTTP maps to HTTPElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.HTTPTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkEndToEndEncryptionElement createMobileNetworkEndToEndEncryptionElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag MobileNetworkEndToEndEncryption.
        // createMobileNetworkEndToEndEncryptionType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkEndToEndEncryptionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SecurityAuditType createSecurityAuditType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to SecurityAuditType. SecurityAudit is registered for
        // SecurityAuditElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SecurityAuditTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.LengthElement createLengthElement()
        throws javax.xml.bind.JAXBException
    {
        // LengthElement is what rootTagMap holds for Length. createLengthType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.LengthElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorTransportProtocolElement createAuthenticatorTransportProtocolElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag AuthenticatorTransportProtocol. The
        // Type form comes from createAuthenticatorTransportProtocolType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatorTransportProtocolElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorTransportProtocolType createAuthenticatorTransportProtocolType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag AuthenticatorTransportProtocol belongs to
        // AuthenticatorTransportProtocolElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatorTransportProtocolTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.MobileNetworkRadioEncryptionElement createMobileNetworkRadioEncryptionElement()
        throws javax.xml.bind.JAXBException
    {
        // MobileNetworkRadioEncryptionElement is registered for MobileNetworkRadioEncryption.
        // createMobileNetworkRadioEncryptionType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.MobileNetworkRadioEncryptionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.WTLSType createWTLSType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for WTLSType. WTLS maps to WTLSElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.WTLSTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementsType createGoverningAgreementsType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. GoverningAgreements is registered for
        // GoverningAgreementsElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.GoverningAgreementsTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitSessionElement createActivationLimitSessionElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for ActivationLimitSession.
        // createActivationLimitSessionType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitSessionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.TechnicalProtectionElement createTechnicalProtectionElement()
        throws javax.xml.bind.JAXBException
    {
        // TechnicalProtectionElement is registered for the root tag TechnicalProtection.
        // createTechnicalProtectionType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.TechnicalProtectionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PhysicalVerificationType createPhysicalVerificationType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to this Type. PhysicalVerification belongs to
        // PhysicalVerificationElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PhysicalVerificationTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.KeySharingElement createKeySharingElement()
        throws javax.xml.bind.JAXBException
    {
        // KeySharingElement is what rootTagMap holds for KeySharing. createKeySharingType gives
        // the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeySharingElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SecretKeyProtectionElement createSecretKeyProtectionElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag SecretKeyProtection.
        // createSecretKeyProtectionType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SecretKeyProtectionElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.DigSigElement createDigSigElement()
        throws javax.xml.bind.JAXBException
    {
        // DigSigElement is registered for the root tag DigSig. createDigSigType gives the Type
        // form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.DigSigElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PasswordElement createPasswordElement()
        throws javax.xml.bind.JAXBException
    {
        // PasswordElement is what rootTagMap holds for Password. Its Type counterpart comes from
        // createPasswordType.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PasswordElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.SSLType createSSLType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. SSL maps to SSLElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.SSLTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.PrincipalAuthenticationMechanismType createPrincipalAuthenticationMechanismType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to this Type. PrincipalAuthenticationMechanism is registered for
        // PrincipalAuthenticationMechanismElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.PrincipalAuthenticationMechanismTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.KeyStorageType createKeyStorageType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for KeyStorageType. KeyStorage maps to KeyStorageElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.KeyStorageTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.IPSecElement createIPSecElement()
        throws javax.xml.bind.JAXBException
    {
        // IPSecElement is registered for the root tag IPSec. createIPSecType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.IPSecElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.StatusElement createStatusElement()
        throws javax.xml.bind.JAXBException
    {
        // StatusElement is what rootTagMap holds for Status. createStatusType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.StatusElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.HTTPElement createHTTPElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface registered for the root tag HTTP. createHTTPType gives the Type
        // form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.HTTPElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationLimitType createActivationLimitType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag ActivationLimit belongs to ActivationLimitElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationLimitTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.GenerationType createGenerationType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to GenerationType. Generation is registered for GenerationElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.GenerationTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.LengthType createLengthType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. Length maps to LengthElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.LengthTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ActivationPinElement createActivationPinElement()
        throws javax.xml.bind.JAXBException
    {
        // ActivationPinElement is registered for the root tag ActivationPin.
        // createActivationPinType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ActivationPinElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.ZeroKnowledgeElement createZeroKnowledgeElement()
        throws javax.xml.bind.JAXBException
    {
        // This is the interface rootTagMap holds for ZeroKnowledge. createZeroKnowledgeType gives
        // the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.ZeroKnowledgeElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticatorType createAuthenticatorType()
        throws javax.xml.bind.JAXBException
    {
        // There is no rootTagMap entry for AuthenticatorType. Authenticator maps to
        // AuthenticatorElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticatorTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.IPSecType createIPSecType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form. The root tag IPSec belongs to IPSecElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.IPSecTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.AuthenticationMethodElement createAuthenticationMethodElement()
        throws javax.xml.bind.JAXBException
    {
        // AuthenticationMethodElement is registered for the root tag AuthenticationMethod.
        // createAuthenticationMethodType gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.AuthenticationMethodElementImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.WrittenConsentType createWrittenConsentType()
        throws javax.xml.bind.JAXBException
    {
        // No root tag maps to WrittenConsentType. WrittenConsent is registered for
        // WrittenConsentElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.WrittenConsentTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.GoverningAgreementRefType createGoverningAgreementRefType()
        throws javax.xml.bind.JAXBException
    {
        // This is the Type form with no root tag. GoverningAgreementRef maps to
        // GoverningAgreementRefElement.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.GoverningAgreementRefTypeImpl();
    }

    /**
     *  Creates a java-content object containing the content data.
     *  
     * @throws JAXBException If an error was encountered creating the java-content object.
     * @return New instance of a java-content object.
     */
    public com.sun.identity.liberty.ws.common.jaxb.ac.TimeSyncTokenElement createTimeSyncTokenElement()
        throws javax.xml.bind.JAXBException
    {
        // TimeSyncTokenElement is what rootTagMap holds for TimeSyncToken. createTimeSyncTokenType
        // gives the Type form.
        return new com.sun.identity.liberty.ws.common.jaxb.ac.impl.TimeSyncTokenElementImpl();
    }

}
