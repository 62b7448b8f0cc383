/*
 * Builds the JAXB context for the Liberty SOAP binding schema in namespace urn:liberty:sb:2003-08.
 * The static initializer fills two shared maps: one maps each content interface to the name of its
 * implementation class, the other maps root element names to element interfaces. Both maps are
 * wrapped in one static GrammarInfoImpl, which every constructor call hands to
 * DefaultJAXBContextImpl. The create methods skip the maps and call the implementation
 * constructors directly. newInstance, getProperty and setProperty only forward to the superclass.
 */
package com.sun.identity.liberty.ws.soapbinding.jaxb;

import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.DefaultJAXBContextImpl;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfo;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfoImpl;
import com.sun.identity.liberty.ws.soapbinding.jaxb.impl.JAXBVersion;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

/**
 * com.sun.identity.liberty.ws.soapbinding.jaxb
 * - ObjectFactory
 * 
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Keys are the Class objects of the content interfaces and values are implementation class
     * names held as strings. The 15 entries added below fit in the initial capacity of 21 at load
     * factor 0.75, so the map is not resized while it is filled.
     */
    private static HashMap defaultImplementations = 
        new HashMap(21, 0.75f);
    /**
     * Holds only Element interfaces, seven in all, keyed by qualified element name. Type
     * interfaces such as StatusType or EmptyType have no entry here, so a bare type is never
     * chosen as a document root.
     */
    private static HashMap rootTagMap = new HashMap();
    /**
     * Built from the two maps before the static block below fills them, because static field
     * initializers and static blocks run in textual order. It is static and final, so every
     * ObjectFactory instance shares this one grammar object and its maps.
     */
    public static final GrammarInfo grammarInfo = 
        new GrammarInfoImpl(rootTagMap, defaultImplementations, 
            ObjectFactory.class);
    /**
     * Holds only a Class reference to JAXBVersion. Nothing in this class reads it.
     */
    public static final Class version = JAXBVersion.class;
    
    static {
         // Registers 15 interface-to-implementation pairs. Each Element and Type interface maps to
         // the class of the same name with an Impl suffix in the impl package. A class-name string
         // that does not match a real implementation class is not caught here.
         defaultImplementations.put(
             com.sun.identity.liberty.ws.soapbinding.jaxb.ProcessingContextElement.class,
             "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ProcessingContextElementImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.ExtensionType.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ExtensionTypeImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.ProviderType.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ProviderTypeImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.UsageDirectiveType.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.UsageDirectiveTypeImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.ProviderElement.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ProviderElementImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.StatusType.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.StatusTypeImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.StatusElement.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.StatusElementImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.CorrelationElement.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.CorrelationElementImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.ConsentType.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ConsentTypeImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.CorrelationType.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.CorrelationTypeImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.EmptyType.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.EmptyTypeImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.ProcessingContextType.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ProcessingContextTypeImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.ConsentElement.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ConsentElementImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.ExtensionElement.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ExtensionElementImpl");
        defaultImplementations.put(
            com.sun.identity.liberty.ws.soapbinding.jaxb.UsageDirectiveElement.class,
            "com.sun.identity.liberty.ws.soapbinding.jaxb.impl.UsageDirectiveElementImpl");
        // Each QName pairs the schema namespace with a local element name, and QName equality
        // compares both parts. An element in another namespace, or with a differently cased local
        // name, therefore finds no entry in this map.
        rootTagMap.put(
            new QName("urn:liberty:sb:2003-08","Provider"),
            com.sun.identity.liberty.ws.soapbinding.jaxb.ProviderElement.class);
        rootTagMap.put(
            new QName("urn:liberty:sb:2003-08","UsageDirective"),
            com.sun.identity.liberty.ws.soapbinding.jaxb.UsageDirectiveElement.class);
        rootTagMap.put(
            new QName("urn:liberty:sb:2003-08","ProcessingContext"),
            com.sun.identity.liberty.ws.soapbinding.jaxb.ProcessingContextElement.class);
        rootTagMap.put(
            new QName("urn:liberty:sb:2003-08","Consent"),
            com.sun.identity.liberty.ws.soapbinding.jaxb.ConsentElement.class);
        rootTagMap.put(
            new QName("urn:liberty:sb:2003-08","Correlation"),
            com.sun.identity.liberty.ws.soapbinding.jaxb.CorrelationElement.class);
        rootTagMap.put(
            new QName("urn:liberty:sb:2003-08","Status"),
            com.sun.identity.liberty.ws.soapbinding.jaxb.StatusElement.class);
        rootTagMap.put(new QName("urn:liberty:sb:2003-08", "Extension"),
            com.sun.identity.liberty.ws.soapbinding.jaxb.ExtensionElement.class);   
    }
            
    /**
     * Passes the shared static grammarInfo to the superclass. It takes no arguments, so the
     * grammar cannot be changed per instance.
     */
    public ObjectFactory(){
        super(grammarInfo);
    }

    /**
     * Adds nothing to the inherited behaviour. The argument and any JAXBException are passed
     * straight to and from DefaultJAXBContextImpl.newInstance.
     */
    public java.lang.Object newInstance(java.lang.Class javaContentInterface)
        throws JAXBException {
            return super.newInstance(javaContentInterface);
    }
    
    /**
     * Forwards the lookup to the superclass unchanged, including any PropertyException for an
     * unknown name.
     */
    public java.lang.Object getProperty(java.lang.String name)        
        throws PropertyException {
            return super.getProperty(name);
        }
        
    /**
     * Forwards name and value to the superclass unchanged. Any PropertyException it throws passes
     * through to the caller.
     */
    public void setProperty(java.lang.String name, java.lang.Object value)
        throws PropertyException {
            super.setProperty(name, value);
        }        
    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.ProcessingContextElement.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.ProcessingContextElement
        createProcessingContextElement()
        throws JAXBException {
            // Instantiates the implementation class directly, not by looking up
            // defaultImplementations. A new schema type therefore needs both a map entry and a
            // create method, or the two paths will disagree.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ProcessingContextElementImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.ExtensionType.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.ExtensionType
        createExtensionType()
        throws JAXBException {
            // ExtensionType has an implementation entry but no root tag entry. Only the
            // ExtensionElement from createExtensionElement can appear as a root Extension element.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ExtensionTypeImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.ProviderType.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.ProviderType
        createProviderType()
        throws JAXBException {
            // Like the other Type factories, this returns an unattached content object. The
            // matching root tag Provider resolves to ProviderElement, not to this type.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ProviderTypeImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.UsageDirectiveType.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.UsageDirectiveType
        createUsageDirectiveType()
        throws JAXBException {
            // Each call returns a new, separate instance. Nothing is cached or shared between
            // calls.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.UsageDirectiveTypeImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.ProviderElement.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.ProviderElement
        createProviderElement()
        throws JAXBException {
            // ProviderElement is the interface that rootTagMap pairs with the Provider element
            // name.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ProviderElementImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.StatusType.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.StatusType
        createStatusType()
        throws JAXBException {
            // StatusType has an implementation entry only. The root tag Status maps to
            // StatusElement, created by createStatusElement.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.StatusTypeImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.StatusElement.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.StatusElement
        createStatusElement()
        throws JAXBException {
            // Returns the interface bound to the Status root tag. It is the element counterpart of
            // createStatusType.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.StatusElementImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.CorrelationElement.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.CorrelationElement
        createCorrelationElement()
        throws JAXBException {
            // CorrelationElement is the rootTagMap value for the Correlation element name.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.CorrelationElementImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.ConsentType.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.ConsentType
        createConsentType()
        throws JAXBException {
            // ConsentType is registered only as a content type, with no root tag entry.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ConsentTypeImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.CorrelationType.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.CorrelationType
        createCorrelationType()
        throws JAXBException {
            // Returns the type form of Correlation. Only CorrelationElement is reachable through a
            // root tag.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.CorrelationTypeImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.EmptyType.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.EmptyType
        createEmptyType()
        throws JAXBException {
            // EmptyType appears in defaultImplementations but in no rootTagMap entry. No element
            // in this namespace resolves to it as a root.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.EmptyTypeImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.ProcessingContextType.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.ProcessingContextType
        createProcessingContextType()
        throws JAXBException {
            // Only ProcessingContextElement, not this type, is listed under the ProcessingContext
            // root tag.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ProcessingContextTypeImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.ConsentElement.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.ConsentElement
        createConsentElement()
        throws JAXBException {
            // ConsentElement is the rootTagMap value for the Consent element name.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ConsentElementImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.ExtensionElement.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.ExtensionElement
        createExtensionElement()
        throws JAXBException {
            // ExtensionElement is the rootTagMap value for the Extension element name, the last of
            // the seven root entries.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.ExtensionElementImpl();
        }

    /**
     * Create a new instance of type
     * com.sun.identity.liberty.ws.soapbinding.jaxb.UsageDirectiveElement.
     * 
     * @throws javax.xml.bind.JAXBException
     */
    public com.sun.identity.liberty.ws.soapbinding.jaxb.UsageDirectiveElement
        createUsageDirectiveElement()
        throws JAXBException {
            // UsageDirectiveElement is the rootTagMap value for the UsageDirective element name.
            // Like every create method here, it declares JAXBException but only calls a
            // constructor.
            return new com.sun.identity.liberty.ws.soapbinding.jaxb.impl.UsageDirectiveElementImpl();
        }

}
