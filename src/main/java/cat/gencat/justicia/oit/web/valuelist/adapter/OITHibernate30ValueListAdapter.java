/*
 * Serves paged Hibernate query results to the value-list framework from a configured HQL string.
 * getValueList adjusts the sort columns and the page number, counts rows with getTotalResults,
 * then fetches one page through getValueListInternal, which turns array rows into ArrayObject
 * entries via generarLlistaAmbArrayObject. Export requests, and HQL with a distinct or unique
 * token, go to the inherited adapter instead. The previous total and page are kept on the instance
 * between calls, so a page can be moved back when rows disappear. logService and hql must be set
 * before getValueList, which also assigns the log used by the helper methods.
 */
package cat.gencat.justicia.oit.web.valuelist.adapter;

import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.oit.web.valuelist.adapter.util.OITValueListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.hibernate3.util.StatementBuilder;
import net.opentrends.openframe.core.util.arrays.ArrayObject;
import net.opentrends.openframe.services.exceptions.ExceptionDetails;
import net.opentrends.openframe.services.logging.Log;
import net.opentrends.openframe.services.logging.LoggingService;
import net.opentrends.openframe.services.web.vlh.Hibernate30Adapter;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.exception.GenericJDBCException;
import org.hibernate.loader.oit.LogOITLevelWeb;
import org.springframework.orm.hibernate3.SessionFactoryUtils;


public class OITHibernate30ValueListAdapter extends Hibernate30Adapter {
	
	private LoggingService logService;
	private Log log;
	private String hql;
	private boolean showSql = false;
	
	/**
	 * One builder is reused for the page query and the count query, and both are generated from
	 * hql with the current filters.
	 */
	private StatementBuilder statementBuilder = new StatementBuilder();
	
	/**
	 * Total row count and page from the previous getValueList call on this instance; zero means
	 * there was no earlier call, and the first count seeds totalResultsBefore.
	 */
	private int totalResultsBefore = 0;
	private int pagingPageBefore = 0;
	
	private static final String OIT_PROPERTY = "oit.hibernate.logs";
	private static final String VALUE_SEPARATOR = "####";
	private static final String EMPTY_SEPARATOR = "-";
	private static final String REG_EXP_REPLACEMENT = "[\n\r]";
	
	 private String printQueryDetails(StringBuffer query, ValueListInfo info, long time){
		return printQueryDetails(query, info, time, null);	 
	 }
		
	/**
	 * Builds time####message####filters####query, where message is the first line of e's message,
	 * or - when e is null. CR and LF are stripped so the record stays on one log line, e.g.
	 * 42####-####{id=5}####from A a. An exception while building appends its own first message
	 * line instead of propagating.
	 */
	private String printQueryDetails(StringBuffer query, ValueListInfo info, long time, Exception e){
		StringBuilder sb = new StringBuilder();
		try {
			
			sb.append(time);
			sb.append(VALUE_SEPARATOR);
			if (e != null){
				sb.append(String.valueOf(e.getMessage()).split(System.getProperty("line.separator"))[0]);
			} else {
				sb.append(EMPTY_SEPARATOR);
			}						
			sb.append(VALUE_SEPARATOR);
			sb.append(String.valueOf(info.getFilters()));	 
			sb.append(VALUE_SEPARATOR);
			sb.append(String.valueOf(query));
				
		} catch (Exception exception) {
			sb.append(String.valueOf(exception.getMessage()).split(System.getProperty("line.separator"))[0]);
		}
		return String.valueOf(sb).replaceAll(REG_EXP_REPLACEMENT, "");
	}
	
	public ValueList getValueList(String configurationName, ValueListInfo info) {
		
		log = logService.getLog(this.getClass());
		
				
		// Exports bypass the sort rewrite, the page correction and the counting below.
		if ((info instanceof OITValueListInfo) && ((OITValueListInfo)info).isExport()){
			return super.getValueList(configurationName, info);
		}
		
		
		// With no sort column, the configured default column and direction are applied, and they
		// stay in info after the call.
		if (info.getSortingColumn() == null){
			info.setPrimarySortColumn(getDefaultSortColumn());
			info.setPrimarySortDirection(getDefaultSortDirectionInteger());
		}
		
		String oldSortColumn = info.getSortingColumn();
		boolean changed = false;
		try {
		
			// For a column list such as "a, b", every column except the last gets the current
			// direction through OITAdapterUtils.splitCommas, and the pieces are rejoined with " ,
			// ". The finally block puts the original column string back, so info holds the
			// rewritten value only while the query runs.
			if (String.valueOf(info.getSortingColumn()).contains(",")){
				log.debug("OIT: aplicant sentit d'ordenaci\u00F3 en totes les columnes");
				changed = true;
				
				String internalSortDirection = null;
				if (info.getSortingDirection()!=null && info.getSortingDirection()!=ValueListInfo.ASCENDING){
					internalSortDirection = "desc";
				}else {
					internalSortDirection = "asc";
				}
				
				String[] columns = OITAdapterUtils.splitCommas(info.getSortingColumn(), internalSortDirection);
				
				StringBuilder newSortingColumn = new StringBuilder();
				
				for (int i = 0; i<columns.length-1;i++){
					newSortingColumn.append(columns[i]);
					newSortingColumn.append(" , ");
				}
				
				if (columns.length>0){
					newSortingColumn.append(columns[columns.length-1]);
				}		
				
				log.info("OIT: new primarySortColumn=" + newSortingColumn.toString());		
				info.setPrimarySortColumn(newSortingColumn.toString());	
				
			}
			
			// A page size of Integer.MAX_VALUE is replaced by the adapter's default page size.
			if (info.getPagingNumberPer() == Integer.MAX_VALUE) {
	    		info.setPagingNumberPer(getDefaultNumberPerPage());
	    	}
						
			
			// The substring test is only a quick filter and the token loop decides. For example,
			// hql containing "distinctive" but no distinct token falls through to the counting
			// path.
			if ((hql.trim().toLowerCase().indexOf("distinct")>=0)||(hql.trim().toLowerCase().indexOf("unique")>=0)){
				StringTokenizer st = new StringTokenizer(hql.trim().toLowerCase());
				while(st.hasMoreTokens()) {
					String token = st.nextToken();
											
					if ("distinct".equals(token) || "unique".equals(token)) {
						ValueList valueList = super.getValueList(configurationName, info);				
						if (deteccioForaRang(info, valueList)) {
							// Jumps to the last page: with 25 entries at 10 per page, page 3.
							info.setPagingPage(((info.getTotalNumberOfEntries() - 1) / info.getPagingNumberPer()) + 1);
							valueList = super.getValueList(configurationName, info);
						}												
						return generarLlistaAmbArrayObject(info, valueList.getList());
					}
				}
			}
					
			int totalResults = getTotalResults (info);		
			if (totalResultsBefore == 0){			
				totalResultsBefore = totalResults;
			}			
			info.setTotalNumberOfEntries(totalResults);
			
			// The reiniciarPaginacioValueList filter key is a one-shot request to go back to page
			// 1. It is removed from the filters map, so it is neither passed to the query builder
			// nor applied again.
			if ((info.getFilters()!=null) && info.getFilters().containsKey("reiniciarPaginacioValueList")){
				info.setPagingPage(1);
				info.getFilters().remove("reiniciarPaginacioValueList");
			} else {
			
				// When the count shrank, page becomes the new page count, e.g. 20 rows at 10 per
				// page give 2. If the previous page is above the requested one, it is kept, or
				// reduced by one when it now lies past the last page: a previous page of 3 with 2
				// pages becomes 2.
				if (totalResults < totalResultsBefore){
					int page = totalResults/ info.getPagingNumberPer();
					int remainder = totalResults % info.getPagingNumberPer();
					if (remainder > 0) {
						page++;						
					}
										
					if ((pagingPageBefore!=0)&&(pagingPageBefore>info.getPagingPage())){
						if (pagingPageBefore>page){
							info.setPagingPage(pagingPageBefore-1);
						} else {
							info.setPagingPage(pagingPageBefore);
						}
					}
					
				}
			}
			
			// These are recorded before fetching, so the next call compares against this count and
			// page.
			totalResultsBefore = totalResults;
			pagingPageBefore = info.getPagingPage();
						
			ValueList valueList = getValueListInternal(configurationName, info); 
			
			// This is the same last-page fallback as in the distinct branch, but it uses this
			// class's own query.
			if (deteccioForaRang(info, valueList)) {																
				info.setPagingPage(((info.getTotalNumberOfEntries() - 1) / info.getPagingNumberPer()) + 1);
				valueList = getValueListInternal(configurationName, info);
			}
			
			return valueList;			
		} 
		finally {
			if (changed){
				log.debug("OIT: restaurant el context");
				info.setPrimarySortColumn(oldSortColumn);
			}
		}
	}
	
	/**
	 * True when paging is on, the fetched page is empty and the count says rows exist, meaning the
	 * requested page lies past the end.
	 */
	private boolean deteccioForaRang(ValueListInfo info, ValueList valueList) {
		return info.getPagingNumberPer() > 0						
				&& valueList.getList().size() == 0
				&& info.getTotalNumberOfEntries() > 0;
	}
	
	/**
	 * Rows that are Object[] of length one are unwrapped to their single element. Longer or empty
	 * arrays are wrapped in ArrayObject, and other rows are added unchanged. The resulting list is
	 * bound to info.
	 */
	private DefaultListBackedValueList generarLlistaAmbArrayObject(ValueListInfo info, final List<Object> initialList){
		
		List<Object> list = new ArrayList<Object>();		
    	Iterator<Object> iterator = initialList.iterator();  
    	while(iterator.hasNext()){    		    		
    		Object obj = iterator.next();    		
    		if (obj instanceof Object[]){    			
    			Object[] objects = (Object[])obj;
    			if (objects.length==1){
    				list.add(objects[0]);
    			} else {
	    			ArrayObject arrayObject = new ArrayObject();
	        		arrayObject.setArray(objects);
	        		list.add(arrayObject);
    			}
    			    		
    		} else {
    			list.add(obj);
    		}
    	}
    	return new DefaultListBackedValueList(list, info);
	}
	
	/**
	 * Runs hql as built by statementBuilder with the filters and fetches only the current page;
	 * the session is released in finally on success and on failure.
	 */
	private ValueList getValueListInternal(String configurationName, ValueListInfo info) {
		
		Log logOIT = logService.getLog(LogOITLevelWeb.class);
		long startTime = System.currentTimeMillis();
		
		Session session = null;
		StringBuffer queryStrBuf =  new StringBuffer(hql);
		try {
			
			
			session = SessionFactoryUtils.getSession(getSessionFactory(), isAllowCreate());


			Query query = statementBuilder.generate(session, queryStrBuf, info.getFilters(), isRemoveEmptyStrings());

			if (showSql) {
				log.info("sql: " + query.toString());
				log.info("maxResults: " + info.getPagingNumberPer());
				log.info("firstResult: " + ((info.getPagingPage() - 1) *  info.getPagingNumberPer()));
			}

			query.setMaxResults(info.getPagingNumberPer());
			// The first row index is (page - 1) * page size, so page 3 at 10 per page starts at
			// row 20.
			query.setFirstResult((info.getPagingPage() - 1) *  info.getPagingNumberPer());
			List<Object> results = query.list();	
			
			// Timing details are logged only when the OIT logger has warn enabled and the system
			// property oit.hibernate.logs equals S.
			if (logOIT.isWarnEnabled() && "S".equals(System.getProperty(OIT_PROPERTY))){
				logOIT.warn(printQueryDetails(queryStrBuf, info, (System.currentTimeMillis()-startTime)));
			}
			
			return generarLlistaAmbArrayObject(info, results);
		} catch (GenericJDBCException e) {
			log.error(e);
			
			if (logOIT.isErrorEnabled()){
				logOIT.error(printQueryDetails(queryStrBuf, info, (System.currentTimeMillis()-startTime), e));
			}
			
			// A JDBC failure whose cause message starts with ORA-01013 becomes a
			// JusticiaSystemException with code error.bd.operationCancelled and property tipus=1.
			// It propagates directly, because the following catch does not handle exceptions
			// thrown from a sibling catch. Other failures are wrapped in RuntimeException.
			if (e.getCause()!=null && String.valueOf(e.getCause().getMessage()).startsWith("ORA-01013")){
				JusticiaSystemException jsex = new JusticiaSystemException("error.bd.operationCancelled", "1", String.valueOf(e.getCause().getMessage()), null);				
				ExceptionDetails ed = new ExceptionDetails();
				ed.setErrorCode("error.bd.operationCancelled");
				ed.setErrorMessage("query massa llarga");
				Map<String, String> mp = new HashMap<String, String>();
				mp.put("tipus", "1");
				ed.setProperties(mp);
				jsex.setExceptionDetails(ed);
				throw jsex;
			}
			
			throw new RuntimeException(e);
		}catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		} finally {
			SessionFactoryUtils.releaseSession(session, getSessionFactory());
		}
	}
	
	/**
	 * Builds a count query from hql. With a select, the text from the first "from" onward gets
	 * "select count(*) " in front; without a select, the whole hql does. A select with no from
	 * leaves the total at 0 and runs no query.
	 */
	private int getTotalResults(ValueListInfo info) {
		
		log.debug("getTotalResults()");

		int totalResults = 0;
		Session session = null;
		try {
			String queryStr = hql;
			boolean found = false;			
			StringBuffer queryStrBuf = new StringBuffer();
			String queryLCase = queryStr.toLowerCase();

			if (queryLCase.contains("select")) {

				int from = queryLCase.indexOf("from");
				if (from != -1) {

					found = true;

					queryStrBuf.append("select count(*) ").append(
							queryStr.substring(from, queryStr.length()));
				}
			} else {
				found = true;

				queryStrBuf.append("select count(*) ").append(
						queryStr);
			}

			// Example: select a from A a where a.x = :x order by a.y becomes select count(*) from
			// A a where a.x = :x, with the trailing order by cut below.
			if (found) {

				// The last order by is dropped, as a count(*) may not carry one.
				int orderBy = queryStrBuf.toString().toLowerCase().lastIndexOf("order by");
				if (orderBy >= 0) {
					queryStrBuf.setLength(orderBy);
				}

				if (showSql) {
					log.info("sql count: " + queryStrBuf.toString());
				}

				session = SessionFactoryUtils.getSession(getSessionFactory(), isAllowCreate());

				Query query = statementBuilder.generate(session,
						queryStrBuf, info.getFilters(), isRemoveEmptyStrings());

				Iterator<Number> it = (Iterator<Number>) query.iterate();

				// Only the first returned value is used; an empty iteration leaves the total at 0.
				if (it.hasNext()) {
					totalResults = it.next().intValue();
				}
			}
			log.debug("totalResults=" + totalResults);
			return totalResults;
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		} finally {
			SessionFactoryUtils.releaseSession(session, getSessionFactory());
		}

	}

	public boolean isShowSql() {
		return showSql;
	}


	public void setShowSql(boolean showSql) {
		this.showSql = showSql;
	}


	public String getHql() {
		return hql;
	}


	public void setHql(String hql) {
		this.hql = hql;
	}
	

	public LoggingService getLogService() {
		return logService;
	}


	/**
	 * Besides storing the service, this logs a warning with a fixed message whenever a non-null
	 * service is set.
	 */
	public void setLogService(LoggingService logService) {
		this.logService = logService;
		if (logService!=null) {
			logService.getLog(this.getClass()).warn("Constructor EJCATLibWeb.jar");
		}
	}

}
