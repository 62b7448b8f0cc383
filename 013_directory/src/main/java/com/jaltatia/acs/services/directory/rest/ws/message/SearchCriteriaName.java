package com.jaltatia.acs.services.directory.rest.ws.message;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Enum for the list of SearchCriteriaName 
 * <p> These are the names of the search criteria of a directory search request, which
 * are mapped to the directory attribute names by {@link #mapAttributeNames(String)}.
 */

public enum SearchCriteriaName
{
  PHONENUMBER, FIRSTNAME, LASTNAME, NATIVEGIVENNAME, NATIVESURNAME, EMAILADDRESS, IMHANDLE, UID;
  
  private static final Logger LOGGER = LoggerManager.getLogger(SearchCriteriaName.class.getName());
  
  public static SearchCriteriaName lookup(String id)
  {
    SearchCriteriaName result = null;
    for (SearchCriteriaName source : values())
    {
      // Matching ignores case, and at most one constant can match. A null or unknown id leaves the
      // result null, so callers must handle null.
      if (source.toString().equalsIgnoreCase(id))
        result = source;
    }
    return result;
  }
  public String mapAttributeNames(String uidAttribute){
	  String mappingStr = null;
	  switch(this){
	  case EMAILADDRESS:
		  mappingStr = "EmailAddressGroup";
		  break;
	  case IMHANDLE:
		  mappingStr = "IMAddressGroup";
		  break;
	  case FIRSTNAME:
		  mappingStr = "Givenname";
		  break;
	  case LASTNAME:
		  mappingStr = "Surname";
		  break;
	  case NATIVEGIVENNAME:
		  mappingStr = "NativeGivenname";
		  break;
	  case NATIVESURNAME:
		  mappingStr = "NativeSurname";
		  break;
	  case PHONENUMBER:
		  mappingStr = "PhoneNumberGroup";
		  break;
	  case UID:
		  mappingStr = "UIDAttribute";
		  break;
	  // Every current constant has its own case. A constant added without a case only logs here
	  // and maps to null.
	  default:
		  LOGGER.logBuilderError("Unable to map unknown SearchCriteriaName: ", this);
		  break;
	  }
	  return mappingStr;
  }
}
