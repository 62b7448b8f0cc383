/*
 * Serves as a binding context and object factory for a set of XML content interfaces that share
 * one namespace, built from static lookup tables. A static initializer fills two maps: one from
 * each content interface to the name of its implementation class, and one from a qualified element
 * name to the element interface bound to it. Both maps, together with this class, go into a single
 * GrammarInfoImpl that every constructor hands to DefaultJAXBContextImpl. The overridden context
 * methods pass straight through to that superclass. The create methods build implementation
 * objects by direct construction without reading the maps, so adding or changing an interface
 * means editing its map entry, its create method and, for an element, its root-name entry.
 */
package com.sun.identity.liberty.ws.idpp.jaxb;

import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.DefaultJAXBContextImpl;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfo;
import com.sun.identity.federation.jaxb.entityconfig.impl.runtime.GrammarInfoImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AddrTypeElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AddressCardElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AddressCardTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AddressElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AddressTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AgeElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AltCNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AltIDElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AltIDTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AltLOElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AltOElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AnalyzedNameElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.AnalyzedNameTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.BirthdayElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.CElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.CNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.CommonNameElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.CommonNameTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DOBElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTDateImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTIntegerImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTLocalizedStringImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTMonthDayImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTStringImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTURIImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DemographicsElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DemographicsTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.DisplayLanguageElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.EmergencyContactElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.EmploymentIdentityElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.EmploymentIdentityTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.EmptyTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.EncryptKeyElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.EncryptedResourceIDElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.ExtensionElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.ExtensionTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.FNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.FacadeElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.FacadeTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.GenderElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.GreetMeSoundElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.GreetSoundElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.IDTypeElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.IDValueElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.InformalNameElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.JAXBVersion;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.JobTitleElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.KeyInfoTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LAltCNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LCNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LCommentElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LEmergencyContactElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LFNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LInformalNameElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LJobTitleElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LLElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LLegalNameElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LMNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LNickElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LOElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LPersonalTitleElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LPostalAddressElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LSNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LStElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LanguageElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LegalIdentityElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LegalIdentityTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.LegalNameElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MaritalStatusElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.ModifyElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.ModifyResponseElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.ModifyTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgAccountElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgContactElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgContactTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgMethodElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgProviderElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgSubaccountElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgTechnologyElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgTechnologyTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgTypeElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.MugShotElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.NamePronouncedElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.NickElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.OElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.PPElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.PPTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.PersonalTitleElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.PostalAddressElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.PostalCodeElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryResponseElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryResponseTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.ResourceIDElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.ResponseTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.SNElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.SignKeyElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.StElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.StatusElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.StatusTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.TimeZoneElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.VATElementImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.VATTypeImpl;
import com.sun.identity.liberty.ws.idpp.jaxb.impl.WebSiteElementImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

/**
 * All lookup data lives in static fields and is shared by every ObjectFactory instance. The class
 * declares no instance fields, so any per-instance behaviour comes from DefaultJAXBContextImpl,
 * not from code here.
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Keys are content-interface Class objects and values are fully qualified implementation class
     * names held as Strings, not Class objects, so lookups compare keys by class identity and a
     * caller must turn the name into a class itself. The raw HashMap type means both sides come
     * back as Object and need a cast. With the requested capacity of 148 and load factor 0.75, the
     * resize threshold is at least 111 (148 × 0.75), above the 110 entries the static block adds,
     * so filling the map causes no rehash.
     */
    private static HashMap defaultImplementations = new HashMap(148, 0.75F);
    /**
     * Maps a QName, made of namespace URI and local name, to the element interface bound to that
     * name. QName equality compares only the namespace URI and the local part, never the prefix,
     * so an element written with any prefix for this namespace finds the same entry. The map
     * starts at the default HashMap capacity and grows as its 79 entries are added.
     */
    private static HashMap rootTagMap = new HashMap();
    /**
     * Field initializers run in textual order before the static block, so GrammarInfoImpl is
     * constructed while both maps are still empty; the entries the static block adds reach it only
     * through these same map references. Being public, static and final, this one object is shared
     * by every ObjectFactory and by any outside code that reads it. The third argument passes this
     * class itself.
     */
    public final static GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.class);
    /**
     * Exposes the JAXBVersion class object as a public constant; no other code in this class reads
     * it.
     */
    public final static Class version = JAXBVersion.class;
    static {
        // The JVM finishes this block during class initialization, before any thread can use the
        // class, and no code here writes to either map afterwards, so the entries stay fixed once
        // initialization completes. Each key is an interface from this package; each value names a
        // class in the impl subpackage whose simple name is the interface name plus Impl, with
        // nested interfaces following that rule at each level, as the ModificationType entry below
        // shows. Insertion order has no effect on lookup.
        defaultImplementations.put(LElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LElementImpl");
        defaultImplementations.put(QueryResponseType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryResponseTypeImpl");
        defaultImplementations.put(LLElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LLElementImpl");
        defaultImplementations.put(WebSiteElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.WebSiteElementImpl");
        defaultImplementations.put(LStElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LStElementImpl");
        defaultImplementations.put(MsgAccountElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgAccountElementImpl");
        defaultImplementations.put(CNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.CNElementImpl");
        defaultImplementations.put(StatusType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.StatusTypeImpl");
        defaultImplementations.put(QueryElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryElementImpl");
        defaultImplementations.put(DSTLocalizedString.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTLocalizedStringImpl");
        // A nested interface maps to a nested implementation class written in binary form, with
        // '$' between outer and inner class names. That spelling is what Class.forName accepts;
        // the dotted source spelling ModifyTypeImpl.ModificationTypeImpl names no class a loader
        // can find. The entry for the outer ModifyType appears later and is an independent key.
        defaultImplementations.put(ModifyType.ModificationType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ModifyTypeImpl$ModificationTypeImpl");
        defaultImplementations.put(LJobTitleElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LJobTitleElementImpl");
        defaultImplementations.put(MsgTechnologyElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgTechnologyElementImpl");
        defaultImplementations.put(LLegalNameElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LLegalNameElementImpl");
        defaultImplementations.put(AltCNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AltCNElementImpl");
        defaultImplementations.put(SignKeyElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.SignKeyElementImpl");
        defaultImplementations.put(DSTMonthDay.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTMonthDayImpl");
        defaultImplementations.put(MsgSubaccountElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgSubaccountElementImpl");
        defaultImplementations.put(AddrTypeElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AddrTypeElementImpl");
        defaultImplementations.put(CommonNameElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.CommonNameElementImpl");
        defaultImplementations.put(StatusElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.StatusElementImpl");
        defaultImplementations.put(AltIDType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AltIDTypeImpl");
        defaultImplementations.put(MaritalStatusElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MaritalStatusElementImpl");
        defaultImplementations.put(ModifyType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ModifyTypeImpl");
        defaultImplementations.put(EmploymentIdentityElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.EmploymentIdentityElementImpl");
        defaultImplementations.put(EmptyType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.EmptyTypeImpl");
        defaultImplementations.put(EncryptedResourceIDElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.EncryptedResourceIDElementImpl");
        defaultImplementations.put(DisplayLanguageElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DisplayLanguageElementImpl");
        defaultImplementations.put(StElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.StElementImpl");
        defaultImplementations.put(TimeZoneElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.TimeZoneElementImpl");
        defaultImplementations.put(VATElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.VATElementImpl");
        defaultImplementations.put(SNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.SNElementImpl");
        defaultImplementations.put(MNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MNElementImpl");
        defaultImplementations.put(IDTypeElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.IDTypeElementImpl");
        defaultImplementations.put(ModifyElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ModifyElementImpl");
        defaultImplementations.put(AddressType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AddressTypeImpl");
        defaultImplementations.put(CElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.CElementImpl");
        defaultImplementations.put(GenderElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.GenderElementImpl");
        defaultImplementations.put(LEmergencyContactElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LEmergencyContactElementImpl");
        defaultImplementations.put(MsgProviderElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgProviderElementImpl");
        defaultImplementations.put(MsgContactType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgContactTypeImpl");
        defaultImplementations.put(LSNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LSNElementImpl");
        defaultImplementations.put(LCNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LCNElementImpl");
        defaultImplementations.put(EmergencyContactElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.EmergencyContactElementImpl");
        defaultImplementations.put(PPType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.PPTypeImpl");
        defaultImplementations.put(DSTInteger.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTIntegerImpl");
        defaultImplementations.put(AltIDElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AltIDElementImpl");
        defaultImplementations.put(AgeElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AgeElementImpl");
        defaultImplementations.put(ResourceIDElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ResourceIDElementImpl");
        defaultImplementations.put(LInformalNameElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LInformalNameElementImpl");
        defaultImplementations.put(LNickElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LNickElementImpl");
        defaultImplementations.put(DOBElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DOBElementImpl");
        defaultImplementations.put(AltLOElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AltLOElementImpl");
        defaultImplementations.put(PostalCodeElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.PostalCodeElementImpl");
        defaultImplementations.put(LPostalAddressElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LPostalAddressElementImpl");
        defaultImplementations.put(DSTURI.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTURIImpl");
        defaultImplementations.put(ExtensionElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ExtensionElementImpl");
        defaultImplementations.put(MsgContactElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgContactElementImpl");
        defaultImplementations.put(PersonalTitleElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.PersonalTitleElementImpl");
        defaultImplementations.put(ModifyResponseElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ModifyResponseElementImpl");
        defaultImplementations.put(OElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.OElementImpl");
        defaultImplementations.put(VATType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.VATTypeImpl");
        defaultImplementations.put(FNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.FNElementImpl");
        defaultImplementations.put(GreetMeSoundElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.GreetMeSoundElementImpl");
        defaultImplementations.put(MsgTechnologyType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgTechnologyTypeImpl");
        defaultImplementations.put(DemographicsElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DemographicsElementImpl");
        defaultImplementations.put(LegalIdentityElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LegalIdentityElementImpl");
        defaultImplementations.put(AddressElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AddressElementImpl");
        defaultImplementations.put(GreetSoundElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.GreetSoundElementImpl");
        defaultImplementations.put(AddressCardType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AddressCardTypeImpl");
        defaultImplementations.put(AnalyzedNameType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AnalyzedNameTypeImpl");
        defaultImplementations.put(PostalAddressElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.PostalAddressElementImpl");
        defaultImplementations.put(MsgMethodElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgMethodElementImpl");
        defaultImplementations.put(DSTDate.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTDateImpl");
        defaultImplementations.put(InformalNameElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.InformalNameElementImpl");
        defaultImplementations.put(LPersonalTitleElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LPersonalTitleElementImpl");
        defaultImplementations.put(MsgTypeElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MsgTypeElementImpl");
        defaultImplementations.put(EncryptKeyElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.EncryptKeyElementImpl");
        defaultImplementations.put(KeyInfoType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.KeyInfoTypeImpl");
        defaultImplementations.put(MugShotElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.MugShotElementImpl");
        defaultImplementations.put(LegalIdentityType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LegalIdentityTypeImpl");
        defaultImplementations.put(LegalNameElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LegalNameElementImpl");
        defaultImplementations.put(EmploymentIdentityType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.EmploymentIdentityTypeImpl");
        defaultImplementations.put(AltOElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AltOElementImpl");
        defaultImplementations.put(DemographicsType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DemographicsTypeImpl");
        // QueryItemType sits inside QueryType, so its implementation is the QueryItemTypeImpl
        // class nested in QueryTypeImpl, again joined with '$'. createQueryTypeQueryItemType
        // constructs the same class using the dotted source form.
        defaultImplementations.put(QueryType.QueryItemType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryTypeImpl$QueryItemTypeImpl");
        defaultImplementations.put(CommonNameType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.CommonNameTypeImpl");
        defaultImplementations.put(QueryType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryTypeImpl");
        defaultImplementations.put(LOElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LOElementImpl");
        defaultImplementations.put(ExtensionType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ExtensionTypeImpl");
        defaultImplementations.put(LCommentElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LCommentElementImpl");
        defaultImplementations.put(NamePronouncedElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.NamePronouncedElementImpl");
        defaultImplementations.put(FacadeElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.FacadeElementImpl");
        defaultImplementations.put(FacadeType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.FacadeTypeImpl");
        // Two levels of nesting need two '$' separators: NewDataType lies inside ModificationType,
        // which lies inside ModifyType, and the implementation name follows the same path through
        // ModifyTypeImpl and ModificationTypeImpl. Replacing either separator with a dot gives a
        // name that does not resolve to this class.
        defaultImplementations.put(ModifyType.ModificationType.NewDataType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ModifyTypeImpl$ModificationTypeImpl$NewDataTypeImpl");
        defaultImplementations.put(LAltCNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LAltCNElementImpl");
        defaultImplementations.put(LMNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LMNElementImpl");
        defaultImplementations.put(LanguageElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LanguageElementImpl");
        defaultImplementations.put(LFNElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.LFNElementImpl");
        defaultImplementations.put(JobTitleElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.JobTitleElementImpl");
        defaultImplementations.put(BirthdayElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.BirthdayElementImpl");
        defaultImplementations.put(DSTString.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.DSTStringImpl");
        defaultImplementations.put(QueryResponseElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryResponseElementImpl");
        defaultImplementations.put(NickElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.NickElementImpl");
        defaultImplementations.put(AnalyzedNameElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AnalyzedNameElementImpl");
        // DataType is nested in QueryResponseType, so its implementation is named as a '$' member
        // of QueryResponseTypeImpl. It is a different key and class from the QueryResponseType
        // entry near the top of the block.
        defaultImplementations.put(QueryResponseType.DataType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.QueryResponseTypeImpl$DataTypeImpl");
        defaultImplementations.put(AddressCardElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.AddressCardElementImpl");
        defaultImplementations.put(IDValueElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.IDValueElementImpl");
        defaultImplementations.put(PPElement.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.PPElementImpl");
        // Last of the 110 interface-to-implementation entries. Every interface here whose name
        // ends in Type, ResponseType included, has an implementation entry but no value in
        // rootTagMap, so no element name leads to it; such objects come from their create method
        // or from a lookup by interface.
        defaultImplementations.put(ResponseType.class, "com.sun.identity.liberty.ws.idpp.jaxb.impl.ResponseTypeImpl");
        // Each key is a two-argument QName built from the same namespace URI string, repeated in
        // all 79 entries, and the element's local name. Local names match exactly and are
        // case-sensitive, so the key here matches LJobTitle in this namespace but not a
        // differently cased name or the same name in another namespace. Every value in this map is
        // an interface whose name ends in Element.
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LJobTitle"), LJobTitleElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "AddrType"), AddrTypeElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "St"), StElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MsgSubaccount"), MsgSubaccountElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "EmploymentIdentity"), EmploymentIdentityElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "VAT"), VATElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "IDValue"), IDValueElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Gender"), GenderElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "PP"), PPElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LCN"), LCNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MsgMethod"), MsgMethodElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "PersonalTitle"), PersonalTitleElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "AnalyzedName"), AnalyzedNameElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LFN"), LFNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "AltO"), AltOElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MN"), MNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "NamePronounced"), NamePronouncedElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "GreetMeSound"), GreetMeSoundElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Facade"), FacadeElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LAltCN"), LAltCNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LEmergencyContact"), LEmergencyContactElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Birthday"), BirthdayElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Extension"), ExtensionElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "EmergencyContact"), EmergencyContactElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Demographics"), DemographicsElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LComment"), LCommentElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MsgType"), MsgTypeElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LPersonalTitle"), LPersonalTitleElement.class);
        // LL, LO and, further down, L are three separate keys, as are CN and C. Because QName
        // compares whole local names, L never matches LL or LO and C never matches CN, so these
        // puts neither collide nor depend on their order.
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LL"), LLElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LO"), LOElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "DOB"), DOBElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "ModifyResponse"), ModifyResponseElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LLegalName"), LLegalNameElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LSN"), LSNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "JobTitle"), JobTitleElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "EncryptedResourceID"), EncryptedResourceIDElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "CN"), CNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Language"), LanguageElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "GreetSound"), GreetSoundElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "DisplayLanguage"), DisplayLanguageElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Address"), AddressElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "IDType"), IDTypeElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "AltLO"), AltLOElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "AltCN"), AltCNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "PostalCode"), PostalCodeElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LegalName"), LegalNameElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Status"), StatusElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LSt"), LStElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "PostalAddress"), PostalAddressElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "SN"), SNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "WebSite"), WebSiteElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "ResourceID"), ResourceIDElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "AddressCard"), AddressCardElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "CommonName"), CommonNameElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Nick"), NickElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MsgTechnology"), MsgTechnologyElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Modify"), ModifyElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LMN"), LMNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MaritalStatus"), MaritalStatusElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "TimeZone"), TimeZoneElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "EncryptKey"), EncryptKeyElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MugShot"), MugShotElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LInformalName"), LInformalNameElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "AltID"), AltIDElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "FN"), FNElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MsgAccount"), MsgAccountElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "SignKey"), SignKeyElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "QueryResponse"), QueryResponseElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "InformalName"), InformalNameElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LegalIdentity"), LegalIdentityElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "O"), OElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MsgContact"), MsgContactElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "L"), LElement.class);
        // Query binds to QueryElement. QueryType and its nested QueryItemType have implementation
        // entries but no local name here, so an element named Query always resolves to the Element
        // interface.
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Query"), QueryElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "C"), CElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LNick"), LNickElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "MsgProvider"), MsgProviderElement.class);
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "LPostalAddress"), LPostalAddressElement.class);
        // Last root-name entry. HashMap.put replaces any earlier value under an equal key, so
        // registering a second interface under an existing local name would silently drop the
        // first; the 79 local names in this block are all distinct, so no entry is lost.
        rootTagMap.put(new QName("urn:liberty:id-sis-pp:2003-08", "Age"), AgeElement.class);
    }

    /**
     * The only constructor takes no arguments. Calling it first triggers class initialization, so
     * the static block has already filled both maps by the time grammarInfo reaches the
     * superclass, and no instance rebuilds any table.
     */
    public ObjectFactory() {
        // Passes the shared GrammarInfo object rather than the two maps directly; the superclass
        // reaches the tables only through it.
        super(grammarInfo);
    }
    
    /**
     * Forwards to DefaultJAXBContextImpl.newInstance unchanged. The result depends on how the
     * superclass resolves javaContentInterface, not on the create methods below, and any
     * JAXBException it raises reaches the caller untouched.
     */
    public Object newInstance(Class javaContentInterface)
        throws JAXBException {
        return super.newInstance(javaContentInterface);
    }
    
    /**
     * Pure pass-through; nothing here catches or translates the PropertyException the superclass
     * may throw for a name it does not handle.
     */
    public Object getProperty(String name)
        throws PropertyException {
        return super.getProperty(name);
    }
    
    /**
     * Stores nothing in this class; the name and value go straight to the superclass, and
     * getProperty above reads back through the same superclass.
     */
    public void setProperty(String name, Object value)
        throws PropertyException {
        super.setProperty(name, value);
    }
        
        /**
         * Each create method returns a new implementation object from a direct constructor call,
         * so every call yields a distinct instance and nothing is cached or shared between
         * callers. This path never reads defaultImplementations: changing the class named in a map
         * entry does not change what the matching create method returns, so the two have to be
         * kept in step by hand. The throws clause is part of the signature; the method body adds
         * no check of its own.
         */
        public LElement createLElement()
            throws JAXBException {
            return new LElementImpl();
        }
    
        /**
         * Creates a Type interface, not an Element; it has an implementation entry but no QName in
         * rootTagMap, so no element name resolves to it and this method is a direct way to obtain
         * one.
         */
        public QueryResponseType createQueryResponseType()
            throws JAXBException {
            return new QueryResponseTypeImpl();
        }
    
        public LLElement createLLElement()
            throws JAXBException {
            return new LLElementImpl();
        }
    
        public WebSiteElement createWebSiteElement()
            throws JAXBException {
            return new WebSiteElementImpl();
        }
    
        public LStElement createLStElement()
            throws JAXBException {
            return new LStElementImpl();
        }
    
        public MsgAccountElement createMsgAccountElement()
            throws JAXBException {
            return new MsgAccountElementImpl();
        }
    
        public CNElement createCNElement()
            throws JAXBException {
            return new CNElementImpl();
        }
    
        /**
         * StatusType and StatusElement, built by createStatusElement further down, are separate
         * interfaces with separate implementation classes. Only StatusElement is registered under
         * the local name Status, so an element with that name resolves to the Element interface,
         * never to StatusType.
         */
        public StatusType createStatusType()
            throws JAXBException {
            return new StatusTypeImpl();
        }
    
        public QueryElement createQueryElement()
            throws JAXBException {
            return new QueryElementImpl();
        }
    
        /**
         * Interfaces whose names end in neither Element nor Type, such as DSTLocalizedString,
         * DSTString, DSTInteger, DSTDate, DSTMonthDay and DSTURI, follow the Type pattern: an
         * implementation entry, no root name, and a create method that builds one directly.
         */
        public DSTLocalizedString createDSTLocalizedString()
            throws JAXBException {
            return new DSTLocalizedStringImpl();
        }
    
        /**
         * Builds the ModificationTypeImpl nested in ModifyTypeImpl. The source form here uses a
         * dot where the map entry uses '$'. Because new is applied to the nested class with no
         * enclosing ModifyTypeImpl instance, the Java language rules require ModificationTypeImpl
         * to be a static nested class for this line to compile.
         */
        public ModifyType.ModificationType createModifyTypeModificationType()
            throws JAXBException {
            return new ModifyTypeImpl.ModificationTypeImpl();
        }
    
        public LJobTitleElement createLJobTitleElement()
            throws JAXBException {
            return new LJobTitleElementImpl();
        }
    
        public MsgTechnologyElement createMsgTechnologyElement()
            throws JAXBException {
            return new MsgTechnologyElementImpl();
        }
    
        public LLegalNameElement createLLegalNameElement()
            throws JAXBException {
            return new LLegalNameElementImpl();
        }
    
        public AltCNElement createAltCNElement()
            throws JAXBException {
            return new AltCNElementImpl();
        }
    
        public SignKeyElement createSignKeyElement()
            throws JAXBException {
            return new SignKeyElementImpl();
        }
    
        public DSTMonthDay createDSTMonthDay()
            throws JAXBException {
            return new DSTMonthDayImpl();
        }
    
        public MsgSubaccountElement createMsgSubaccountElement()
            throws JAXBException {
            return new MsgSubaccountElementImpl();
        }
    
        public AddrTypeElement createAddrTypeElement()
            throws JAXBException {
            return new AddrTypeElementImpl();
        }
    
        public CommonNameElement createCommonNameElement()
            throws JAXBException {
            return new CommonNameElementImpl();
        }
    
        public StatusElement createStatusElement()
            throws JAXBException {
            return new StatusElementImpl();
        }
    
        public AltIDType createAltIDType()
            throws JAXBException {
            return new AltIDTypeImpl();
        }
    
        public MaritalStatusElement createMaritalStatusElement()
            throws JAXBException {
            return new MaritalStatusElementImpl();
        }
    
        public ModifyType createModifyType()
            throws JAXBException {
            return new ModifyTypeImpl();
        }
    
        public EmploymentIdentityElement createEmploymentIdentityElement()
            throws JAXBException {
            return new EmploymentIdentityElementImpl();
        }
    
        public EmptyType createEmptyType()
            throws JAXBException {
            return new EmptyTypeImpl();
        }
    
        public EncryptedResourceIDElement createEncryptedResourceIDElement()
            throws JAXBException {
            return new EncryptedResourceIDElementImpl();
        }
    
        public DisplayLanguageElement createDisplayLanguageElement()
            throws JAXBException {
            return new DisplayLanguageElementImpl();
        }
    
        public StElement createStElement()
            throws JAXBException {
            return new StElementImpl();
        }
    
        public TimeZoneElement createTimeZoneElement()
            throws JAXBException {
            return new TimeZoneElementImpl();
        }
    
        public VATElement createVATElement()
            throws JAXBException {
            return new VATElementImpl();
        }
    
        public SNElement createSNElement()
            throws JAXBException {
            return new SNElementImpl();
        }
    
        public MNElement createMNElement()
            throws JAXBException {
            return new MNElementImpl();
        }
    
        public IDTypeElement createIDTypeElement()
            throws JAXBException {
            return new IDTypeElementImpl();
        }
    
        /**
         * ModifyElement has the root name Modify, while ModifyType, built by createModifyType
         * above, has none. The two return unrelated implementation classes, so a caller that needs
         * the object bound to the Modify element name has to use this method.
         */
        public ModifyElement createModifyElement()
            throws JAXBException {
            return new ModifyElementImpl();
        }
    
        public AddressType createAddressType()
            throws JAXBException {
            return new AddressTypeImpl();
        }
    
        public CElement createCElement()
            throws JAXBException {
            return new CElementImpl();
        }
    
        public GenderElement createGenderElement()
            throws JAXBException {
            return new GenderElementImpl();
        }
    
        public LEmergencyContactElement createLEmergencyContactElement()
            throws JAXBException {
            return new LEmergencyContactElementImpl();
        }
    
        public MsgProviderElement createMsgProviderElement()
            throws JAXBException {
            return new MsgProviderElementImpl();
        }
    
        public MsgContactType createMsgContactType()
            throws JAXBException {
            return new MsgContactTypeImpl();
        }
    
        public LSNElement createLSNElement()
            throws JAXBException {
            return new LSNElementImpl();
        }
    
        public LCNElement createLCNElement()
            throws JAXBException {
            return new LCNElementImpl();
        }
    
        public EmergencyContactElement createEmergencyContactElement()
            throws JAXBException {
            return new EmergencyContactElementImpl();
        }
    
        public PPType createPPType()
            throws JAXBException {
            return new PPTypeImpl();
        }
    
        public DSTInteger createDSTInteger()
            throws JAXBException {
            return new DSTIntegerImpl();
        }
    
        public AltIDElement createAltIDElement()
            throws JAXBException {
            return new AltIDElementImpl();
        }
    
        /**
         * Worked path for one element: rootTagMap maps the QName with local name Age to
         * AgeElement.class, defaultImplementations maps AgeElement.class to the name of
         * AgeElementImpl, and this method constructs AgeElementImpl directly. If the map entry
         * named a different class, code going through the maps and code calling this method would
         * end up with different implementation classes.
         */
        public AgeElement createAgeElement()
            throws JAXBException {
            return new AgeElementImpl();
        }
    
        public ResourceIDElement createResourceIDElement()
            throws JAXBException {
            return new ResourceIDElementImpl();
        }
    
        public LInformalNameElement createLInformalNameElement()
            throws JAXBException {
            return new LInformalNameElementImpl();
        }
    
        public LNickElement createLNickElement()
            throws JAXBException {
            return new LNickElementImpl();
        }
    
        public DOBElement createDOBElement()
            throws JAXBException {
            return new DOBElementImpl();
        }
    
        public AltLOElement createAltLOElement()
            throws JAXBException {
            return new AltLOElementImpl();
        }
    
        public PostalCodeElement createPostalCodeElement()
            throws JAXBException {
            return new PostalCodeElementImpl();
        }
    
        public LPostalAddressElement createLPostalAddressElement()
            throws JAXBException {
            return new LPostalAddressElementImpl();
        }
    
        public DSTURI createDSTURI()
            throws JAXBException {
            return new DSTURIImpl();
        }
    
        public ExtensionElement createExtensionElement()
            throws JAXBException {
            return new ExtensionElementImpl();
        }
    
        public MsgContactElement createMsgContactElement()
            throws JAXBException {
            return new MsgContactElementImpl();
        }
    
        public PersonalTitleElement createPersonalTitleElement()
            throws JAXBException {
            return new PersonalTitleElementImpl();
        }
    
        public ModifyResponseElement createModifyResponseElement()
            throws JAXBException {
            return new ModifyResponseElementImpl();
        }
    
        public OElement createOElement()
            throws JAXBException {
            return new OElementImpl();
        }
    
        public VATType createVATType()
            throws JAXBException {
            return new VATTypeImpl();
        }
    
        public FNElement createFNElement()
            throws JAXBException {
            return new FNElementImpl();
        }
    
        public GreetMeSoundElement createGreetMeSoundElement()
            throws JAXBException {
            return new GreetMeSoundElementImpl();
        }
    
        public MsgTechnologyType createMsgTechnologyType()
            throws JAXBException {
            return new MsgTechnologyTypeImpl();
        }
    
        public DemographicsElement createDemographicsElement()
            throws JAXBException {
            return new DemographicsElementImpl();
        }
    
        public LegalIdentityElement createLegalIdentityElement()
            throws JAXBException {
            return new LegalIdentityElementImpl();
        }
    
        public AddressElement createAddressElement()
            throws JAXBException {
            return new AddressElementImpl();
        }
    
        public GreetSoundElement createGreetSoundElement()
            throws JAXBException {
            return new GreetSoundElementImpl();
        }
    
        public AddressCardType createAddressCardType()
            throws JAXBException {
            return new AddressCardTypeImpl();
        }
    
        public AnalyzedNameType createAnalyzedNameType()
            throws JAXBException {
            return new AnalyzedNameTypeImpl();
        }
    
        /**
         * PostalAddressElement and LPostalAddressElement, built by createLPostalAddressElement
         * above, are separate interfaces, each with its own local name in rootTagMap and its own
         * implementation class; neither method builds the other's class.
         */
        public PostalAddressElement createPostalAddressElement()
            throws JAXBException {
            return new PostalAddressElementImpl();
        }
    
        public MsgMethodElement createMsgMethodElement()
            throws JAXBException {
            return new MsgMethodElementImpl();
        }
    
        public DSTDate createDSTDate()
            throws JAXBException {
            return new DSTDateImpl();
        }
    
        public InformalNameElement createInformalNameElement()
            throws JAXBException {
            return new InformalNameElementImpl();
        }
    
        public LPersonalTitleElement createLPersonalTitleElement()
            throws JAXBException {
            return new LPersonalTitleElementImpl();
        }
    
        public MsgTypeElement createMsgTypeElement()
            throws JAXBException {
            return new MsgTypeElementImpl();
        }
    
        public EncryptKeyElement createEncryptKeyElement()
            throws JAXBException {
            return new EncryptKeyElementImpl();
        }
    
        public KeyInfoType createKeyInfoType()
            throws JAXBException {
            return new KeyInfoTypeImpl();
        }
    
        public MugShotElement createMugShotElement()
            throws JAXBException {
            return new MugShotElementImpl();
        }
    
        public LegalIdentityType createLegalIdentityType()
            throws JAXBException {
            return new LegalIdentityTypeImpl();
        }
    
        public LegalNameElement createLegalNameElement()
            throws JAXBException {
            return new LegalNameElementImpl();
        }
    
        public EmploymentIdentityType createEmploymentIdentityType()
            throws JAXBException {
            return new EmploymentIdentityTypeImpl();
        }
    
        public AltOElement createAltOElement()
            throws JAXBException {
            return new AltOElementImpl();
        }
    
        public DemographicsType createDemographicsType()
            throws JAXBException {
            return new DemographicsTypeImpl();
        }
    
        /**
         * Builds the QueryItemTypeImpl nested in QueryTypeImpl without an enclosing QueryTypeImpl
         * instance, which compiles only because the nested class is static. The returned object is
         * independent; attaching it to a QueryType is left to the caller.
         */
        public QueryType.QueryItemType createQueryTypeQueryItemType()
            throws JAXBException {
            return new QueryTypeImpl.QueryItemTypeImpl();
        }
    
        public CommonNameType createCommonNameType()
            throws JAXBException {
            return new CommonNameTypeImpl();
        }
    
        public QueryType createQueryType()
            throws JAXBException {
            return new QueryTypeImpl();
        }
    
        public LOElement createLOElement()
            throws JAXBException {
            return new LOElementImpl();
        }
    
        /**
         * ExtensionType and ExtensionElement, built by createExtensionElement above, are both
         * registered in defaultImplementations, but only the element holds the local name
         * Extension in rootTagMap.
         */
        public ExtensionType createExtensionType()
            throws JAXBException {
            return new ExtensionTypeImpl();
        }
    
        public LCommentElement createLCommentElement()
            throws JAXBException {
            return new LCommentElementImpl();
        }
    
        public NamePronouncedElement createNamePronouncedElement()
            throws JAXBException {
            return new NamePronouncedElementImpl();
        }
    
        public FacadeElement createFacadeElement()
            throws JAXBException {
            return new FacadeElementImpl();
        }
    
        public FacadeType createFacadeType()
            throws JAXBException {
            return new FacadeTypeImpl();
        }
    
        /**
         * Two-level nested construction: NewDataTypeImpl is nested in ModificationTypeImpl, which
         * is nested in ModifyTypeImpl. Applying new to the full dotted path with no enclosing
         * instances compiles only if both nested classes are static, the same rule that applies to
         * createModifyTypeModificationType.
         */
        public ModifyType.ModificationType.NewDataType createModifyTypeModificationTypeNewDataType()
            throws JAXBException {
            return new ModifyTypeImpl.ModificationTypeImpl.NewDataTypeImpl();
        }
    
        public LAltCNElement createLAltCNElement()
            throws JAXBException {
            return new LAltCNElementImpl();
        }
    
        public LMNElement createLMNElement()
            throws JAXBException {
            return new LMNElementImpl();
        }
    
        public LanguageElement createLanguageElement()
            throws JAXBException {
            return new LanguageElementImpl();
        }
    
        public LFNElement createLFNElement()
            throws JAXBException {
            return new LFNElementImpl();
        }
    
        public JobTitleElement createJobTitleElement()
            throws JAXBException {
            return new JobTitleElementImpl();
        }
    
        public BirthdayElement createBirthdayElement()
            throws JAXBException {
            return new BirthdayElementImpl();
        }
    
        public DSTString createDSTString()
            throws JAXBException {
            return new DSTStringImpl();
        }
    
        public QueryResponseElement createQueryResponseElement()
            throws JAXBException {
            return new QueryResponseElementImpl();
        }
    
        public NickElement createNickElement()
            throws JAXBException {
            return new NickElementImpl();
        }
    
        public AnalyzedNameElement createAnalyzedNameElement()
            throws JAXBException {
            return new AnalyzedNameElementImpl();
        }
    
        /**
         * Builds the DataTypeImpl nested in QueryResponseTypeImpl. It is a different class from
         * the QueryResponseTypeImpl that createQueryResponseType returns, and
         * defaultImplementations lists the two under different keys.
         */
        public QueryResponseType.DataType createQueryResponseTypeDataType()
            throws JAXBException {
            return new QueryResponseTypeImpl.DataTypeImpl();
        }
    
        public AddressCardElement createAddressCardElement()
            throws JAXBException {
            return new AddressCardElementImpl();
        }
    
        public IDValueElement createIDValueElement()
            throws JAXBException {
            return new IDValueElementImpl();
        }
    
        /**
         * PPElement has both an implementation entry and the local name PP in rootTagMap, while
         * PPType, built by createPPType, has only an implementation entry. This method therefore
         * returns the class bound to the PP element name, and createPPType does not.
         */
        public PPElement createPPElement()
            throws JAXBException {
            return new PPElementImpl();
        }
    
        /**
         * Last create method. The 110 create methods match the 110 entries in
         * defaultImplementations one for one and in the same order, so a new interface needs an
         * entry there, a method here and, for an element, a QName in rootTagMap.
         */
        public ResponseType createResponseType()
            throws JAXBException {
            return new ResponseTypeImpl();
        }
    
    }
