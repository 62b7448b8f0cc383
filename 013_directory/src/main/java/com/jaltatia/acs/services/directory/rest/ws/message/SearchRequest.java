package com.jaltatia.acs.services.directory.rest.ws.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Java Class for the Search Directory Request This is the POJO for the "POST API" - <br>
 * 1) "/directory" - POST
 * <p>
 * This class holds the search criteria, the filters and the wildcard flag of a directory search request.
 * </p>
 */
public class SearchRequest
{

  private final List<SearchCriteria> searchCriteria;

  private final List<String> filter;

  private String isWildCard;

  public SearchRequest()
  {
    this.searchCriteria = new ArrayList<>();
    this.filter = new ArrayList<>();
  }

  /**
   * Both lists are copied, so later changes to the arguments do not affect this request. A null
   * list makes addAll throw NullPointerException.
   */
  public SearchRequest(List<SearchCriteria> searchCriteria, List<String> filter, String isWildCard)
  {
    this.searchCriteria = new ArrayList<>();
    this.searchCriteria.addAll(searchCriteria);
    this.filter = new ArrayList<>();
    this.filter.addAll(filter);
    this.isWildCard = isWildCard;
  }

  public SearchRequest(SearchCriteria searchCriteria)
  {
    this.searchCriteria = new ArrayList<>();
    this.searchCriteria.add(searchCriteria);
    this.filter = new ArrayList<>();
  }

  
/**
 * @return the searchCriteria
 */
public List<SearchCriteria> getSearchCriteria() {
	// Returns the internal list itself, so callers' changes alter this request.
	return searchCriteria;
}



/**
 * @param searchCriterias the searchCriteria to add
 */
public void addSearchCriteria(List<SearchCriteria> searchCriterias) {
	this.searchCriteria.addAll(searchCriterias);
}

public void addSearchCriteria(SearchCriteria searchCriteria) {
	this.searchCriteria.add(searchCriteria);
}

/**
 * @return the filter
 */
public List<String> getFilter() {
	// Returns the internal list itself, so callers' changes alter this request.
	return filter;
}

/**
*
* @param filters the filters to add, ignored if null
*/
public void addFilter(List<String> filters)
{
	if (filters != null) {
		this.filter.addAll(filters);
	}
}
/**
*
* @param filter the filter to add, ignored if null
*/
public void addFilter(String filter)
{
	if (filter != null) {
		this.filter.add(filter);
	}
}

/**
 * @return the isWildCard
 */
public String getIsWildCard() {
	return isWildCard;
}


/**
 * @param isWildCard the isWildCard to set
 */
public void setIsWildCard(String isWildCard) {
	this.isWildCard = isWildCard;
}


@Override
	public String toString() {
		return "SearchRequest [searchCriteria=" + searchCriteria + ", filter="
				+ filter + ", isWildCard=" + isWildCard + "]";
	}
}
