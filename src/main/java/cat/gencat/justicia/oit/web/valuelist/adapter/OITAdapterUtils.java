/*
 * Rewrites a comma-separated sort clause so that its columns carry one given direction, for use by
 * the value-list adapter.
 */
package cat.gencat.justicia.oit.web.valuelist.adapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OITAdapterUtils {
	
	/**
	 * Splits at commas outside parentheses, so f(a,b) stays one field. Each field before the last
	 * drops a trailing asc or desc (any case) and gets sortOrder appended, unless it contains
	 * [sortDirection], which is kept as written; the last field only loses its suffix. Blank input
	 * returns null. Example: "a asc, f(b,c), d DESC" with desc gives [a desc, f(b,c) desc, d].
	 */
	public static String[] splitCommas(String sortColumn, String sortOrder) {
		
		 if (StringUtils.isBlank(sortColumn)) {
	            return null;
	        }
			List<String> result = new ArrayList<String>();
			StringBuilder currentField = new StringBuilder();
			int parenthesesCounter = 0;
	        for ( char c : sortColumn.toCharArray() ) {
	        	if (c=='('){
	        		parenthesesCounter++;
	        	}
	        	if (c==')'){
	        		parenthesesCounter--;
	        	}
	            if ( (c == ',') && (parenthesesCounter == 0) ) {
	            	String field = String.valueOf(currentField).trim();
					if (field.indexOf("[sortDirection]")>=0){
						result.add(field);
					} else {
						if (field.toLowerCase().endsWith(" asc")){
							field = field.substring(0, field.length() - 4);
						} else if (field.toLowerCase().endsWith(" desc")){
							field = field.substring(0, field.length() - 5);
						}
		            	result.add(field + " " + sortOrder);
					}
	                  
	            	currentField.delete(0, currentField.length()); 
	            } else {
	                currentField.append(c);
	            }                                    
	        }    
	        
	        String name = String.valueOf(currentField).trim(); 
	        if (name.toLowerCase().endsWith(" asc")){
				name = name.substring(0, name.length() - 4);
			} else if (name.toLowerCase().endsWith(" desc")){
				name = name.substring(0, name.length() - 5);
			}
	        result.add(name);	        
	        return result.toArray(new String[result.size()]);
	}

}
