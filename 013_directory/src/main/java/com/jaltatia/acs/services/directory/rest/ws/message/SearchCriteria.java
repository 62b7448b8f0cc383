package com.jaltatia.acs.services.directory.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Java Class for the SearchCriteria This is the POJO for the "POST API" used for resource search - <br>
 * 1) "/directory" - POST 
 * <p>	This class represents the SearchCriteria element of the expected JSON payload. It is mapped by Jackson, so as per the
 * definition below, the JSON containing the SearchCriteria for a search request looks like:
 * <p> <pre> 
 * {@code
 * 	"SearchCriteria": { 
 *		"correlationId": "id1", 
 *		"criteria": { 
 *	 		"FirstName":"fn1", 
 *			"LastName":"ln1", 
 *			"EmailAddress":"user@example.com" 
 		  },
 * 		"isPartialMatch" : "false"
 *	}
 * </pre>
 *Here,
 * <p>
 * <table border="1px solid / black" cellpadding="10" cellspacing="0">
	 <thead>	<tr>
				<th>Search Criteria</th> <th>DataType</th> <th>Description</th> <th>Example</th> </tr>
	 </thead>	<tbody>
	 			<tr>
	 				<td>correlationId</td> <td>string</td> <td>value of this attribute is used for response correlation, for an incoming request.</td> <td>"1234"</td>
	 			</tr>
	 			<tr>
	 				<td>criteria</td> <td>map of string,string</td> <td>user provided attributes to use for recognizing the user resource.</td> <td>"FirstName":"fn1", <br/> "LastName":"ln1",<br/> "EmailAddress":"user@example.com" </td>
				</tr>
	 			<tr>
	 				<td>isPartialMatch</td> <td>Boolean</td> <td>Attribute to indicate whether full or partial match is required.</td> <td>"false"</td>
				</tr>
 	 </tbody>
 </table>
 * </p>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SearchCriteria")
@JsonRootName(value = "SearchCriteria")
public class SearchCriteria
{

  @JsonProperty(value = "correlationId")
  private String correlationId;

  @JsonProperty(value = "criteria")
  private Map<String, String> criteria;

  @JsonProperty(value = "isPartialMatch")
  private boolean isPartialMatch;
  
  /**
   * This field has no JsonProperty and is not part of toString. It defaults to false.
   */
  private boolean uniqueResultsOnly = false;

  /**
   * A no-argument constructor lets JSON and XML binding create the object before filling its
   * fields. The HashMap it gets lets addCriteria work without a prior setCriteria.
   */
  public SearchCriteria()
  {
    this(null, new HashMap<String, String>());
  }

  public SearchCriteria(String correlationId)
  {
    this(correlationId, new HashMap<String, String>());
  }

  /**
   * The map is stored as given, not copied, so later changes through addCriteria are seen by the
   * caller's map too. Partial match defaults to false.
   */
  public SearchCriteria(String correlationId, Map<String, String> criteria)
  {
    this.correlationId = correlationId;
    this.criteria = criteria;
    this.isPartialMatch = false;
  }
  
  public SearchCriteria(String correlationId, Map<String, String> criteria, boolean isPartialMatch)
  {
    this.correlationId = correlationId;
    this.criteria = criteria;
    this.isPartialMatch = isPartialMatch;
  }

  /**
   * @return the correlationId
   */
  public String getCorrelationId()
  {
    return correlationId;
  }

  /**
   * @param correlationId
   *          the correlationId to set
   */
  public void setCorrelationId(String correlationId)
  {
    this.correlationId = correlationId;
  }

  /**
   * @return the criteria
   */
  public Map<String, String> getCriteria()
  {
    return criteria;
  }

  /**
   * @param criteria
   *          the criteria to set
   */
  public void setCriteria(Map<String, String> criteria)
  {
    this.criteria = criteria;
  }
  
  /**
   * add the criteria entry
   * 
   * @param name
   *          the name
   * @param value
   *          the value
   */
  public void addCriteria(String name, String value)
  {
    // Puts into whatever map was set. A null map from a constructor or setCriteria makes this
    // throw NullPointerException, and an existing name is overwritten.
    this.criteria.put(name, value);
  }

  /**
   * @return the isPartialMatch
   */
  public boolean isPartialMatch()
  {
    return isPartialMatch;
  }

  /**
   * @param isPartialMatch
   *          the isPartialMatch to set
   */
  public void setPartialMatch(boolean isPartialMatch)
  {
    this.isPartialMatch = isPartialMatch;
  }

  /**
   * @return the uniqueResultsOnly
   */
  public boolean isUniqueResultsOnly() {
	return uniqueResultsOnly;
  }

  /**
   * @param uniqueResultsOnly the uniqueResultsOnly to set
   */
  public void setUniqueResultsOnly(boolean uniqueResultsOnly) {
	this.uniqueResultsOnly = uniqueResultsOnly;
  }

@Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("SearchCriteria [correlationId=");
    builder.append(this.correlationId);
    builder.append(", criteria=");
    builder.append(this.criteria);
    builder.append(", isPartialMatch=");
    builder.append(this.isPartialMatch);
    builder.append("]");
    return builder.toString();
  }

}
