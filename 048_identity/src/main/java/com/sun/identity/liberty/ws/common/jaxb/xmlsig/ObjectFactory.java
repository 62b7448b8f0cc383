/*
 * Supplies the JAXB binding for the XML Signature schema. Two static maps are filled once, while
 * the class is initialized: one maps each content interface to the name of its implementation
 * class, the other maps each top-level XML element name to its element interface. Both maps go
 * into one shared GrammarInfo, which every ObjectFactory passes to its DefaultJAXBContextImpl
 * superclass. Separately, one create method per interface builds the implementation with a direct
 * constructor call and never reads the maps, so changing an implementation in one place leaves the
 * other unchanged. newInstance, getProperty and setProperty only forward to the superclass.
 */
package com.sun.identity.liberty.ws.common.jaxb.xmlsig;

import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.DefaultJAXBContextImpl;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfo;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfoImpl;

import java.math.BigInteger;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

/**
 * Acts both as the context object (through its superclass) and as the factory for the schema's
 * content objects. All state declared here is static, so every instance sees the same maps and the
 * same grammarInfo.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Key is a content interface's Class; value is the fully qualified name of its implementation
     * class, held as a String, so adding an entry loads no implementation class. The capacity of
     * 73 at load factor 0.75 allows about 54 entries (73 × 0.75 ≈ 54.75) before the table grows,
     * and the static block below puts exactly 54.
     */
    private static HashMap defaultImplementations = new HashMap(73,0.75F);
    /**
     * Key is the QName of an element allowed at document top level; value is the element interface
     * bound to it. The static block adds 24 entries, all in one namespace. Each local name is the
     * interface's simple name without the trailing "Element", for example KeyInfo to
     * KeyInfoElement.
     */
    private static HashMap rootTagMap = new HashMap();
    /**
     * Java runs static initializers in textual order, so this runs before the static block below.
     * The two maps handed in are therefore still empty at this point, and they are filled
     * afterwards through the same references. Every ObjectFactory constructor passes this one
     * shared object to the superclass.
     */
    public final static GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, (ObjectFactory.class));
    /**
     * Public constant holding the JAXBVersion class from the impl package. Evaluating a class
     * literal loads that class but does not initialize it.
     */
    public final static Class version = (com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.JAXBVersion.class);

    static {

        // Every content interface of the package gets an entry here, nested ones included: 54 in
        // all, counting *Element, *Type and inner interfaces. A new interface left out of this
        // list is also missing from the map that grammarInfo holds, even if a create method below
        // still builds its implementation.
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.DigestMethodType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DigestMethodTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.RetrievalMethodType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.RetrievalMethodTypeImpl");
        // Nested implementations are named in binary form with a dollar sign
        // (SPKIDataTypeImpl$SPKISexpImpl), which is the form Class.forName accepts. The create
        // methods refer to the same class in source form, as SPKIDataTypeImpl.SPKISexpImpl.
        // Writing a dotted name here for a nested class would not resolve through Class.forName.
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SPKIDataType.SPKISexp.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SPKIDataTypeImpl$SPKISexpImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.TransformsType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformsTypeImpl");
        // Element interfaces and their *Type counterparts, for example KeyInfoElement here and
        // KeyInfoType below, are separate keys with separate implementation classes. Registering
        // one does not cover the other.
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.KeyNameElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyNameElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.KeyInfoElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyInfoElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureMethodType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureMethodTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignaturePropertiesType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignaturePropertiesTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.DSAKeyValueType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DSAKeyValueTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.ObjectElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ObjectElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.ReferenceType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ReferenceTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.KeyInfoType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyInfoTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.ManifestElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ManifestElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignedInfoType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignedInfoTypeImpl");
        // X509DataType has five nested interfaces: X509SKI, X509SubjectName, X509Certificate,
        // X509CRL and X509IssuerSerial. Each is registered on its own line, apart from
        // X509DataType itself. X509DataType.X509IssuerSerial and the top-level
        // X509IssuerSerialType are distinct keys mapped to distinct implementations.
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509DataType.X509SKI.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl$X509SKIImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SPKIDataElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SPKIDataElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.TransformElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509IssuerSerialType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509IssuerSerialTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509DataType.X509SubjectName.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl$X509SubjectNameImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.RSAKeyValueType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.RSAKeyValueTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureValueElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureValueElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.TransformType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.DigestValueElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DigestValueElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.CanonicalizationMethodType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.CanonicalizationMethodTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509DataType.X509Certificate.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl$X509CertificateImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.DigestMethodElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DigestMethodElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.PGPDataType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.PGPDataTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.CanonicalizationMethodElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.CanonicalizationMethodElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.TransformsElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformsElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureMethodElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureMethodElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.ManifestType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ManifestTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509DataElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignaturePropertyType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignaturePropertyTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.KeyValueElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyValueElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509DataType.X509CRL.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl$X509CRLImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509DataType.X509IssuerSerial.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl$X509IssuerSerialImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.KeyValueType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyValueTypeImpl");
        // HMACOutputLength is nested in SignatureMethodType, so its implementation appears under
        // the outer implementation with a dollar sign. Its value overload below takes a
        // BigInteger.
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureMethodType.HMACOutputLength.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureMethodTypeImpl$HMACOutputLengthImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.ObjectType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ObjectTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignaturePropertyElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignaturePropertyElementImpl");
        // XPath is nested in TransformType. Its value overload below takes a String.
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.TransformType.XPath.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformTypeImpl$XPathImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.RetrievalMethodElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.RetrievalMethodElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.MgmtDataElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.MgmtDataElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509DataType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.DSAKeyValueElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DSAKeyValueElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.ReferenceElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ReferenceElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignedInfoElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignedInfoElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.RSAKeyValueElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.RSAKeyValueElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureValueType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureValueTypeImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignaturePropertiesElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignaturePropertiesElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.PGPDataElement.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.PGPDataElementImpl");
        defaultImplementations.put((com.sun.identity.liberty.ws.common.jaxb.xmlsig.SPKIDataType.class), "com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SPKIDataTypeImpl");
        // Only element interfaces appear as values in this map, and its 24 values are exactly the
        // 24 *Element interfaces registered above. No *Type interface and no nested interface has
        // a root tag. A new top-level element therefore needs an entry here as well as one in
        // defaultImplementations. QName equality compares namespace URI and local part, ignoring
        // any prefix, so a lookup with an equal QName built elsewhere finds these entries.
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "X509Data"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.X509DataElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Signature"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "PGPData"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.PGPDataElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "DSAKeyValue"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.DSAKeyValueElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SignatureMethod"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureMethodElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SPKIData"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.SPKIDataElement.class));
        // KeyInfo is bound to KeyInfoElement rather than to KeyInfoType. This holds for every line
        // of this map: a tag always resolves to the element interface, never to the type
        // interface.
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "KeyInfo"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.KeyInfoElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SignedInfo"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignedInfoElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "DigestMethod"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.DigestMethodElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "DigestValue"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.DigestValueElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "RetrievalMethod"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.RetrievalMethodElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.CanonicalizationMethodElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SignatureProperties"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignaturePropertiesElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "MgmtData"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.MgmtDataElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Object"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.ObjectElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "KeyName"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.KeyNameElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "KeyValue"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.KeyValueElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Reference"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.ReferenceElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SignatureProperty"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignaturePropertyElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Manifest"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.ManifestElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SignatureValue"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.SignatureValueElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Transforms"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.TransformsElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "RSAKeyValue"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.RSAKeyValueElement.class));
        rootTagMap.put(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Transform"),(com.sun.identity.liberty.ws.common.jaxb.xmlsig.TransformElement.class));
    }

    /**
     * Hands the shared static grammarInfo to the superclass, so instances differ only in whatever
     * state the superclass keeps. By the time a constructor can run, class initialization has
     * already filled both maps.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Forwards the Class argument and the result unchanged, and builds nothing itself. This
     * differs from the create methods below, which always call an implementation constructor with
     * new.
     */
    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Pure delegation. Any value returned, and any PropertyException for an unknown name, comes
     * from the superclass.
     */
    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    /**
     * Pure delegation to the superclass, which decides which names are accepted. Any
     * PropertyException comes from there.
     */
    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Every create method returns a new implementation object on each call; nothing is cached or
     * shared between calls. The declared JAXBException can only come from the implementation's
     * constructor, since the body does nothing else. The returned object has the interface type,
     * and its concrete class is fixed here, independent of defaultImplementations.
     */
    public DigestMethodType createDigestMethodType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DigestMethodTypeImpl();
    }

    /**
     * Builds RetrievalMethodType directly. The matching RetrievalMethodElement has its own create
     * method further down.
     */
    public RetrievalMethodType createRetrievalMethodType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.RetrievalMethodTypeImpl();
    }

    /**
     * The no-argument overload leaves the value for the caller to set later on the returned
     * SPKISexp.
     */
    public SPKIDataType.SPKISexp createSPKIDataTypeSPKISexp()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SPKIDataTypeImpl.SPKISexpImpl();
    }

    /**
     * Value overloads exist only for interfaces that carry a single simple value. byte[] is used
     * for SPKISexp, X509SKI, X509Certificate, X509CRL and DigestValueElement; String for
     * KeyNameElement, X509SubjectName, XPath and MgmtDataElement; BigInteger for HMACOutputLength.
     * Each overload passes its argument reference straight to the implementation constructor.
     */
    public SPKIDataType.SPKISexp createSPKIDataTypeSPKISexp(byte[] value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SPKIDataTypeImpl.SPKISexpImpl(value);
    }

    public TransformsType createTransformsType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformsTypeImpl();
    }

    /**
     * KeyNameElement has two overloads: an empty one here, and one below that takes its String
     * content at construction.
     */
    public KeyNameElement createKeyNameElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyNameElementImpl();
    }

    /**
     * The String goes to KeyNameElementImpl's constructor unchanged, with no checks made here.
     */
    public KeyNameElement createKeyNameElement(String value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyNameElementImpl(value);
    }

    /**
     * Returns the element form of KeyInfo, the interface that the KeyInfo root tag maps to.
     * createKeyInfoType returns the separate type form.
     */
    public KeyInfoElement createKeyInfoElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyInfoElementImpl();
    }

    public SignatureMethodType createSignatureMethodType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureMethodTypeImpl();
    }

    public SignaturePropertiesType createSignaturePropertiesType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignaturePropertiesTypeImpl();
    }

    public DSAKeyValueType createDSAKeyValueType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DSAKeyValueTypeImpl();
    }

    public ObjectElement createObjectElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ObjectElementImpl();
    }

    /**
     * ReferenceType and ReferenceElement are built by different methods and return different
     * implementation classes. Callers choose by the interface they need.
     */
    public ReferenceType createReferenceType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ReferenceTypeImpl();
    }

    public KeyInfoType createKeyInfoType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyInfoTypeImpl();
    }

    public ManifestElement createManifestElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ManifestElementImpl();
    }

    public SignedInfoType createSignedInfoType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignedInfoTypeImpl();
    }

    /**
     * Like the other X509DataType inner interfaces, X509SKI has both an empty overload and one
     * that takes the value.
     */
    public X509DataType.X509SKI createX509DataTypeX509SKI()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509SKIImpl();
    }

    /**
     * Passes the byte[] reference to X509SKIImpl's constructor as is, with no check of its length
     * or content.
     */
    public X509DataType.X509SKI createX509DataTypeX509SKI(byte[] value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509SKIImpl(value);
    }

    public SPKIDataElement createSPKIDataElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SPKIDataElementImpl();
    }

    public TransformElement createTransformElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformElementImpl();
    }

    /**
     * Builds the top-level X509IssuerSerialType. The nested X509DataType.X509IssuerSerial comes
     * from createX509DataTypeX509IssuerSerial, and the two have different implementation classes.
     */
    public X509IssuerSerialType createX509IssuerSerialType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509IssuerSerialTypeImpl();
    }

    public X509DataType.X509SubjectName createX509DataTypeX509SubjectName()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509SubjectNameImpl();
    }

    /**
     * The subject name String is passed unchanged to the nested implementation's constructor.
     */
    public X509DataType.X509SubjectName createX509DataTypeX509SubjectName(String value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509SubjectNameImpl(value);
    }

    public RSAKeyValueType createRSAKeyValueType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.RSAKeyValueTypeImpl();
    }

    /**
     * The SignatureValue root tag maps to this element interface. SignatureValueType has its own
     * create method near the end of the class.
     */
    public SignatureValueElement createSignatureValueElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureValueElementImpl();
    }

    public TransformType createTransformType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformTypeImpl();
    }

    public DigestValueElement createDigestValueElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DigestValueElementImpl();
    }

    /**
     * DigestValueElement is the only *Element interface whose value overload takes a byte[]. The
     * array reference is passed to the constructor as is.
     */
    public DigestValueElement createDigestValueElement(byte[] value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DigestValueElementImpl(value);
    }

    public CanonicalizationMethodType createCanonicalizationMethodType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.CanonicalizationMethodTypeImpl();
    }

    public X509DataType.X509Certificate createX509DataTypeX509Certificate()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509CertificateImpl();
    }

    /**
     * Passes the certificate bytes unchanged to X509CertificateImpl. No parsing or decoding
     * happens here.
     */
    public X509DataType.X509Certificate createX509DataTypeX509Certificate(byte[] value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509CertificateImpl(value);
    }

    public DigestMethodElement createDigestMethodElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DigestMethodElementImpl();
    }

    public PGPDataType createPGPDataType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.PGPDataTypeImpl();
    }

    public CanonicalizationMethodElement createCanonicalizationMethodElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.CanonicalizationMethodElementImpl();
    }

    public TransformsElement createTransformsElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformsElementImpl();
    }

    public SignatureMethodElement createSignatureMethodElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureMethodElementImpl();
    }

    public ManifestType createManifestType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ManifestTypeImpl();
    }

    public X509DataElement createX509DataElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataElementImpl();
    }

    public SignaturePropertyType createSignaturePropertyType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignaturePropertyTypeImpl();
    }

    public KeyValueElement createKeyValueElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyValueElementImpl();
    }

    public X509DataType.X509CRL createX509DataTypeX509CRL()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509CRLImpl();
    }

    /**
     * The CRL bytes go to X509CRLImpl's constructor as is.
     */
    public X509DataType.X509CRL createX509DataTypeX509CRL(byte[] value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509CRLImpl(value);
    }

    /**
     * X509IssuerSerial is the only one of the five X509DataType inner interfaces with no value
     * overload. Its contents have to be set on the returned object after creation.
     */
    public X509DataType.X509IssuerSerial createX509DataTypeX509IssuerSerial()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl.X509IssuerSerialImpl();
    }

    public KeyValueType createKeyValueType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.KeyValueTypeImpl();
    }

    public SignatureMethodType.HMACOutputLength createSignatureMethodTypeHMACOutputLength()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureMethodTypeImpl.HMACOutputLengthImpl();
    }

    /**
     * The BigInteger is handed to HMACOutputLengthImpl unchanged. A null or negative value is not
     * checked here.
     */
    public SignatureMethodType.HMACOutputLength createSignatureMethodTypeHMACOutputLength(BigInteger value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureMethodTypeImpl.HMACOutputLengthImpl(value);
    }

    public ObjectType createObjectType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ObjectTypeImpl();
    }

    public SignaturePropertyElement createSignaturePropertyElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignaturePropertyElementImpl();
    }

    public TransformType.XPath createTransformTypeXPath()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformTypeImpl.XPathImpl();
    }

    /**
     * The XPath expression String is passed unchanged. Nothing here parses or validates it.
     */
    public TransformType.XPath createTransformTypeXPath(String value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.TransformTypeImpl.XPathImpl(value);
    }

    public RetrievalMethodElement createRetrievalMethodElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.RetrievalMethodElementImpl();
    }

    public MgmtDataElement createMgmtDataElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.MgmtDataElementImpl();
    }

    /**
     * MgmtDataElement, like KeyNameElement, takes its String content at construction through this
     * overload.
     */
    public MgmtDataElement createMgmtDataElement(String value)
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.MgmtDataElementImpl(value);
    }

    /**
     * Builds the outer X509DataType. Its nested interfaces each have their own create methods, and
     * nothing here fills them in.
     */
    public X509DataType createX509DataType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.X509DataTypeImpl();
    }

    public DSAKeyValueElement createDSAKeyValueElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.DSAKeyValueElementImpl();
    }

    public ReferenceElement createReferenceElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.ReferenceElementImpl();
    }

    /**
     * SignatureType and SignatureElement, built a few methods below, are separate interfaces. Only
     * SignatureElement is reachable from a root tag.
     */
    public SignatureType createSignatureType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureTypeImpl();
    }

    public SignedInfoElement createSignedInfoElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignedInfoElementImpl();
    }

    public RSAKeyValueElement createRSAKeyValueElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.RSAKeyValueElementImpl();
    }

    public SignatureValueType createSignatureValueType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureValueTypeImpl();
    }

    public SignaturePropertiesElement createSignaturePropertiesElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignaturePropertiesElementImpl();
    }

    /**
     * The Signature root tag maps to this interface, and defaultImplementations names
     * SignatureElementImpl for it. That is the same class this method builds, but the method calls
     * its constructor directly instead of reading the map.
     */
    public SignatureElement createSignatureElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SignatureElementImpl();
    }

    public PGPDataElement createPGPDataElement()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.PGPDataElementImpl();
    }

    /**
     * SPKIDataType is the outer interface. Its nested SPKISexp is created through the two
     * createSPKIDataTypeSPKISexp overloads, not through this method.
     */
    public SPKIDataType createSPKIDataType()
        throws JAXBException
    {
        return new com.sun.identity.liberty.ws.common.jaxb.xmlsig.impl.SPKIDataTypeImpl();
    }

}
