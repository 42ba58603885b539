/*
 * Answers value-list requests by running a configured SQL query with Oracle rownum pagination and
 * returning one page of rows as DynaBeans. getValueList drives each request: it rewrites
 * comma-separated sort columns and counts matching rows with getTotalResults. It then corrects the
 * requested page, writes the paginated query into the sql field, and fetches through
 * getValueListInternal and processResultSet. The query as first configured is kept in sqlOriginal,
 * because sql is overwritten on every call. totalResultsBefore and pagingPageBefore carry state
 * from one call to the next on the same instance. JusticiaSetter binds array and collection filter
 * values as one string parameter per element.
 */
package cat.gencat.justicia.oit.web.valuelist.adapter;

import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.oit.web.valuelist.adapter.util.OITBasicDynaClassWrapper;
import cat.gencat.justicia.oit.web.valuelist.adapter.util.OITOrderByManipulator;
import cat.gencat.justicia.oit.web.valuelist.adapter.util.OITValueListInfo;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.AbstractValueListAdapter;
import net.mlw.vlh.adapter.jdbc.util.ConfigurableStatementBuilder;
import net.mlw.vlh.adapter.jdbc.util.JdbcUtil;
import net.mlw.vlh.adapter.jdbc.util.setter.StringSetter;
import net.mlw.vlh.adapter.util.FilterTextManipulator;
import net.mlw.vlh.adapter.util.TextManipulator;
import net.mlw.vlh.adapter.util.TokenReplaceTextManipulator;
import net.opentrends.openframe.services.exceptions.ExceptionDetails;
import net.opentrends.openframe.services.logging.Log;
import net.opentrends.openframe.services.logging.LoggingService;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.hibernate.loader.oit.LogOITLevelWeb;

public class OITSQLValueListAdapter extends AbstractValueListAdapter {

	protected LoggingService      logService;

	protected Log                 log;

	private DataSource            dataSource;

	private String                sql;

	private boolean               showSql            = false;

	private ConfigurableStatementBuilder     statementBuilder   = new ConfigurableStatementBuilder();

	/**
	 * Row count from the previous call; a lower count on the next call triggers the page
	 * correction in getValueList.
	 */
	private int                   totalResultsBefore = 0;

	/**
	 * Page served by the previous call; used with totalResultsBefore to move back to a page that
	 * still exists.
	 */
	private int                   pagingPageBefore   = 0;

	/**
	 * Query as first configured, captured on the first getValueList call; every count and
	 * paginated query is built around it.
	 */
	private String                sqlOriginal        = "";

	/**
	 * Set on each call from OITValueListInfo.isExport(); any other ValueListInfo type resets it to
	 * false.
	 */
	private boolean               export             = false;

	private boolean               disablePaginationQuery = false;
	
	private boolean               useScrollable      = false;

	/**
	 * System property that must equal "S" for successful queries to be logged at warn level.
	 */
	private static final String   OIT_PROPERTY = "oit.hibernate.logs";
	/**
	 * Separates the fields of the single log line built by printQueryDetails.
	 */
	private static final String   VALUE_SEPARATOR = "####";
	private static final String   EMPTY_SEPARATOR = "-";
	private static final String   REG_EXP_REPLACEMENT = "[\n\r]";


	/**
	 * Prints a sample sort expression and the array splitCommas returns for it with the direction
	 * "asc".
	 */
	public static void main(String[] args) {
		String testString = "unitat.desc_curta [sortDirection] , registrejutjatnumber";
		System.out.println(testString);
		String[] darray =  OITAdapterUtils.splitCommas(testString, "asc");
		System.out.println(Arrays.toString(darray));
	}
	
	/**
	 * Order of steps: resolve the sort column, count rows, correct the page, build the paginated
	 * SQL, then fetch. The caller's sort column is restored in the finally block.
	 */
	@SuppressWarnings("unchecked")
	public ValueList getValueList(String name, ValueListInfo info) {
		log = logService.getLog(this.getClass());
		
		// The shared statementBuilder gets a JusticiaSetter again on every call, so array and
		// collection filters expand to several parameters.
		statementBuilder.setDefaultSetter(new JusticiaSetter());
		if (info instanceof OITValueListInfo) {
			export = ((OITValueListInfo) info).isExport();
		} else {
			export = false;
		}

		// Only the first call copies sql, because sql later holds the wrapped paginated query;
		// copying it again would nest the wrapper on every call.
		if ("".equalsIgnoreCase(sqlOriginal))
			sqlOriginal = sql;

		if (info.getSortingColumn() == null) {
			info.setPrimarySortColumn(getDefaultSortColumn());
			info.setPrimarySortDirection(getDefaultSortDirectionInteger());
		}
		
		// modificacions per usar columnes amb comes a l'ordenacio
		String oldSortColumn = info.getSortingColumn();
		
		boolean changed=false;
		try {
			
			// String.valueOf turns a null column into "null", which has no comma, so the rewrite
			// is skipped.
			if (String.valueOf(info.getSortingColumn()).contains(",")) { // nomes si la columna te una coma...
				changed=true;
				
				String internalSortDirection=null;
					// A null direction is treated as ascending.
					if (info.getSortingDirection()==null || info.getSortingDirection()==ValueListInfo.ASCENDING) {
						internalSortDirection = "asc";
					} else {
						internalSortDirection = "desc";
					}
				
					
				String[] columns = OITAdapterUtils.splitCommas(info.getSortingColumn(), internalSortDirection);
				
				StringBuilder newSortingColumn = new StringBuilder();
				// Joins the pieces with " , ", so pieces {x, y, z} become "x , y , z"; an empty
				// array leaves the column empty.
				for (int i = 0; i < (columns.length - 1); i++) {
					newSortingColumn.append(columns[i]);
					newSortingColumn.append(" , ");
				}
				if (columns.length > 0)
					newSortingColumn.append(columns[columns.length - 1]);

				log.info("OIT: new primarySortColumn=" + newSortingColumn.toString());
				
				// modificar el context de la query
				info.setPrimarySortColumn(newSortingColumn.toString());
			}
			
			// A page size of Integer.MAX_VALUE is replaced by the default page size before
			// counting and paginating.
			if (info.getPagingNumberPer() == Integer.MAX_VALUE) {
				info.setPagingNumberPer(getDefaultNumberPerPage());
			}

			// With the count disabled the total stays Integer.MAX_VALUE, and it is corrected after
			// the fetch.
			int totalResults = Integer.MAX_VALUE;
			if (!isDisablePaginationQuery()) {
				totalResults = getTotalResults(info);
			}
			
			if (totalResultsBefore == 0) {
				totalResultsBefore = totalResults;
			}

			info.setTotalNumberOfEntries(totalResults);
			// The reset flag in the filters forces page 1 and is removed, so it applies to this
			// request only.
			if (info.getFilters() != null && info.getFilters().containsKey("reiniciarPaginacioValueList")) {
				info.setPagingPage(1);
				info.getFilters().remove("reiniciarPaginacioValueList");
			} else {
				if (totalResults < totalResultsBefore) {

					// Page count uses the default page size, e.g. 45 rows at 20 per page gives 2
					// with remainder 5, so 3 pages.
					int page = (totalResults / getDefaultNumberPerPage());
					int remainder = (totalResults % getDefaultNumberPerPage());

					if (remainder > 0) {
						page = page + 1;
					}

					// Only when the previous page is past the requested one: previous page 4 with
					// 3 pages now moves to page 3; previous page 2 stays at 2.
					if (pagingPageBefore != 0 && pagingPageBefore > info.getPagingPage()) {

						if (pagingPageBefore > page) {
							info.setPagingPage((pagingPageBefore - 1));
						} else {
							info.setPagingPage(pagingPageBefore);
						}
					}
				}
			}

			// Emmagatzemam el totalResults i el pagingPage per comptar el nombre
			// d'elements del statement
			totalResultsBefore = totalResults;
			pagingPageBefore = info.getPagingPage();

			//Generam la nova query amb el filtre de files que volem recuperar
			if (!export) {
				setSql(addPaginationQuery(info, totalResults));
			} else {
				// Export wraps the query with rownum but no row range, so processResultSet still
				// caps how many rows are read.
				setSql("select rownum rn, a.* from(" + sqlOriginal + ") a");
			}

			ValueList valueList = getValueListInternal(name, info);
			// Si la pagina demanada no te resultats, es torna a consultar l'ultima pagina
			if (info.getPagingNumberPer() > 0&& valueList.getList().size() == 0 && info.getTotalNumberOfEntries() > 0) {
				// Empty page with rows present: jump to the last page, e.g. 45 entries at 20 per
				// page gives (45 - 1) / 20 + 1 = 3.
				info.setPagingPage((info.getTotalNumberOfEntries() - 1) / info.getPagingNumberPer() + 1);
				setSql(addPaginationQuery(info, totalResults));
				valueList = getValueListInternal(name, info);
			}

			// Si hem optat per no fer el count(1) de la query volem
			// emmagatzemar el nombre total d'elements en les dades d'eixida
			// per poder fer la paginació
			if (isDisablePaginationQuery()) {
				// With the count disabled, the total number of entries becomes the number of rows
				// fetched.
				if (valueList != null && valueList.getList() != null) {
					info.setTotalNumberOfEntries(valueList.getList().size());
				}
			}

			return valueList;
			
		} finally {
			if (changed) {
				log.debug("OIT: restaurant el context");
				// Puts the caller's sort column back even when the query throws.
				info.setPrimarySortColumn(oldSortColumn);
			}
		}
	}
	
	
	private String printQueryDetails(StringBuffer query, ValueListInfo info, long time) {
		return printQueryDetails(query, info, time, null );
	}

	/**
	 * Builds one line: elapsed ms, then the first line of the SQL error or "-", then the filters,
	 * then the query, joined by "####". Newlines are stripped so the entry stays on one log line.
	 */
	private String printQueryDetails(StringBuffer query, ValueListInfo info, long time,  SQLException e) {
		StringBuilder sb=new StringBuilder();
		try {
			sb.append(time);
			sb.append(VALUE_SEPARATOR);
			if (e!=null) {  				
				sb.append(String.valueOf(e.getMessage()).split(System.getProperty("line.separator"))[0]);
			} else {
					sb.append(EMPTY_SEPARATOR);
			}
			
			sb.append(VALUE_SEPARATOR);
			sb.append(String.valueOf(info.getFilters()));
			sb.append(VALUE_SEPARATOR);
			sb.append(String.valueOf(query));
		} catch (Exception exception) {
			// If building the line fails, the first line of that failure's message is appended
			// instead.
			sb.append(String.valueOf(exception.getMessage()).split(System.getProperty("line.separator"))[0]);
		}
		return String.valueOf(sb).replaceAll(REG_EXP_REPLACEMENT, "");
	}
	
	private int getTotalResults(ValueListInfo info) {
		// Separate logger for query timing and failure lines, kept apart from the adapter's own
		// log.
		Log logOIT = logService.getLog(LogOITLevelWeb.class);
		// Counting results

		log.debug("getTotalResults()");
		long startTime = System.currentTimeMillis();
		ResultSet result = null;
		Connection connection = null;
		PreparedStatement statement = null;
		// Counts over sqlOriginal, not the paginated sql, so the total covers every row.
		StringBuffer query = new StringBuffer(
				"select count(*) from (\n" + sqlOriginal + "\n)");

		try {
			connection = dataSource.getConnection();
			
			// A fresh builder with its own manipulators is used for the count, so the order-by
			// stripping does not affect the shared statementBuilder used for the page query.
			List<TextManipulator> textManipulators = new ArrayList<TextManipulator>();
			textManipulators.add(new FilterTextManipulator());
			textManipulators.add(new TokenReplaceTextManipulator());
			textManipulators.add(new OITOrderByManipulator());   // borra les ordenacions del context.
			ConfigurableStatementBuilder statementBuilderTotalResults = new ConfigurableStatementBuilder();
			statementBuilderTotalResults.setDefaultSetter(new JusticiaSetter());
			statementBuilderTotalResults.setTextManipulators(textManipulators);
			statement = statementBuilderTotalResults.generate(connection,query, info.getFilters(), isUseScrollable());

			result = statement.executeQuery();

			int totalResults = 0;

			// An empty result yields a total of 0.
			if (result.next()) {
				totalResults = result.getInt(1);
			}
			
			if (logOIT.isWarnEnabled() && "S".equals(System.getProperty(OIT_PROPERTY))) {
				logOIT.warn(printQueryDetails(query, info, System.currentTimeMillis() - startTime));
			}

			return totalResults;
		} catch (SQLException e) {
			log.error(e);
			if (logOIT.isErrorEnabled()) {
				logOIT.error(printQueryDetails(query, info, System.currentTimeMillis() - startTime, e));
			}
			
			// Error ORA-01013 becomes a JusticiaSystemException with code "1" and ExceptionDetails
			// carrying property tipus=1. Any other SQL error is rethrown wrapped in a
			// RuntimeException.
			if(String.valueOf(e.getMessage()).startsWith("ORA-01013")) {
				
				JusticiaSystemException jse=new JusticiaSystemException("error.bd.operationCancelled",
						"1", 
						String.valueOf(e.getMessage()),
						null
						);
				ExceptionDetails ed= new ExceptionDetails();
				ed.setErrorCode("error.bd.operationCancelled");				
				ed.setErrorMessage("query massa llarga");
				Map<String, String> mp=new HashMap<String, String>();
				mp.put("tipus", "1");
				ed.setProperties(mp);
				jse.setExceptionDetails(ed);
				throw jse;
			}
			
			throw new RuntimeException(e);
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(result, statement, connection);
		}
	}

	/**
	 * Runs the current sql field, the paginated or export query, through the shared
	 * statementBuilder with the request filters.
	 */
	private ValueList getValueListInternal(String name, ValueListInfo info) {
		Log logOIT = logService.getLog(LogOITLevelWeb.class);

		long startTime = System.currentTimeMillis();
		ResultSet result = null;
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer query = new StringBuffer(sql);

		try {
			connection = dataSource.getConnection();

			if (showSql)
				log.info("sql: " + query.toString());

			statement = statementBuilder
					.generate(connection, query, info.getFilters(), isUseScrollable());
			result = statement.executeQuery();

			// A page size of zero or less falls back to the default page size as the row cap.
			int numberPerPage = info.getPagingNumberPer() > 0 ? info
					.getPagingNumberPer() : getDefaultNumberPerPage();

			List<Object> list = processResultSet(name, result, numberPerPage, info);
			
			if (logOIT.isWarnEnabled() && "S".equals(System.getProperty(OIT_PROPERTY))) {
				logOIT.warn(printQueryDetails(query, info, System.currentTimeMillis() - startTime));
			}

			return new DefaultListBackedValueList(list, info);
		} catch (SQLException e) {
			log.error(e);
			if (logOIT.isErrorEnabled()) {
				logOIT.error(printQueryDetails(query, info, System.currentTimeMillis() - startTime, e));
			}
			
			// Same cancellation mapping as the count query but with code "3" and no
			// ExceptionDetails.
			if(String.valueOf(e.getMessage()).startsWith("ORA-01013")) {
				throw new JusticiaSystemException("error.bd.operationCancelled",
						"3", 
						String.valueOf(e.getMessage()),
						null
						);
			}
			
			throw new RuntimeException(e);
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(result, statement, connection);
		}

	}

	/**
	 * Column 1 is the rn column added by the wrappers and is skipped. Columns 2..n become
	 * lower-cased DynaBean properties, and Timestamp columns are declared as java.sql.Date. At
	 * most numberPerPage rows are read. A result that is not positioned before the first row, as
	 * with no rows, gives an empty list.
	 */
	public List<Object> processResultSet(String name, ResultSet result,
			int numberPerPage, ValueListInfo info) throws SQLException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		ArrayList<Object> ret = new ArrayList<Object>();
		int columnCount;
		if (result.isBeforeFirst()) {
			// We have to wrap the BasicDynaClass so it will return a DynaBean,
			// otherwise we have no name and no toy
			ResultSetMetaData metaData = result.getMetaData();
			columnCount = metaData.getColumnCount();

			// La primera columna (rn) no es copia al bean
			DynaProperty[] dynaProperties = new DynaProperty[columnCount - 1];

			for (int i = 1; i < columnCount; i++) {
				if (Class.forName(metaData.getColumnClassName(i + 1))
						.equals(Timestamp.class))
					dynaProperties[i - 1] = new DynaProperty(metaData
							.getColumnName(i + 1).toLowerCase(), Date.class);
				else
					dynaProperties[i - 1] = new DynaProperty(metaData
							.getColumnName(i + 1).toLowerCase(), Class
							.forName(metaData.getColumnClassName(i + 1)));
			}
			OITBasicDynaClassWrapper wrapper = new OITBasicDynaClassWrapper(
					"SQLAdapterData", null, dynaProperties);

			for (int fin = 0; result.next() && fin < numberPerPage; fin++) {
				// Get a new DynaBean instance
				DynaBean db = wrapper.newInstance();

				for (int i = 0; i < dynaProperties.length; i++) {
					// En entorn FMO les columnes Timestamp es llegeixen com a Date
					if ("S".equals(System.getProperty("entornFMO")) && Class.forName(metaData.getColumnClassName(i + 2))
							.equals(Timestamp.class)) {
						Object valor=result.getObject(i + 2);
						if (valor!=null) {
							valor=result.getDate(i + 2);
						}
						db.set(metaData.getColumnName(i + 2).toLowerCase(), valor);
					} else {
						db.set(metaData.getColumnName(i + 2).toLowerCase(), result.getObject(i + 2));
					}
				}

				ret.add(db);
			}
		}

		return ret;
	}

	/**
	 * Places the page's row range as {inicialRow} and {finalRow} tokens whose values go into the
	 * filters for the statement builder. E.g. page 3 at 20 per page gives rows 41 to 60, with 60
	 * clipped to 45 when only 45 rows exist.
	 */
	private String addPaginationQuery(ValueListInfo info, int totalResults) {
		int inicialRow = 1;
		int finalRow = getDefaultNumberPerPage();

		StringBuilder query = new StringBuilder();

		query.append("select b.* from (select rownum rn, a.* from("
				+ sqlOriginal + ") a) b");

		// With pagination disabled, the rownum wrapper is returned without a range, so every row
		// is fetched.
		if (isDisablePaginationQuery())
			return query.toString();

		if (info != null) {
			int pagingNumberPer = info.getPagingNumberPer();

			// A page size of -1 is replaced by the default before the range is computed.
			if(pagingNumberPer == -1)
				pagingNumberPer = getDefaultNumberPerPage();

			finalRow = (info.getPagingPage() * pagingNumberPer);
			inicialRow = (finalRow - (pagingNumberPer - 1));

			if (finalRow > totalResults)
				finalRow = totalResults;

			info.getFilters().put("inicialRow", inicialRow);
			info.getFilters().put("finalRow", finalRow);
		}

		if (showSql) {
			log.info("inicialRow: " + inicialRow);
			log.info("finalRow: " + finalRow);
		}

		query.append(" where rn between {inicialRow} and {finalRow}");

		return query.toString();
	}

	public boolean isShowSql() {
		return showSql;
	}

	public void setShowSql(boolean showSql) {
		this.showSql = showSql;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public LoggingService getLogService() {
		return logService;
	}

	public void setLogService(LoggingService logService) {
		this.logService = logService;
		// Logs a fixed warning through the new service each time a non-null service is set.
		if (logService != null) {
			logService.getLog(this.getClass()).warn(
					"Constructor EJCATLibWeb.jar");
		}
	}

	public boolean isUseScrollable() {
		return useScrollable;
	}

	/**
	 * Indica si els statements es generen amb un ResultSet scrollable
	 * (TRUE) o forward only (FALSE).
	 * @param isScrollable
	 */
	public void setUseScrollable(boolean isScrollable) {
		useScrollable = isScrollable;
	}

	public boolean isDisablePaginationQuery() {
		return disablePaginationQuery;
	}

	/**
	 * Posant aquesta propietat a TRUE es deshabilita el count de la query
	 * i el filtre per interval de files. El nombre total d'entrades de
	 * ValueListInfo es pren llavors de la mida de la llista recuperada.
	 * 
	 * @param disablePaginationQuery
	 */
	public void setDisablePaginationQuery(boolean disablePaginationQuery) {
		this.disablePaginationQuery = disablePaginationQuery;
	}

	/*
	 * Justicia Setter: <ul> <li> Soporte para strings (o cualquier objecto)
	 * utiliza el setString <li> Soporte para valores Collection y matrices,
	 * un parametro por elemento </ul>
	 *
	 */
	class JusticiaSetter extends StringSetter {
		@SuppressWarnings("unchecked")
		public int set(PreparedStatement query, int index, Object value)
				throws SQLException {
			if (value instanceof Object[]) {

				Object[] values = (Object[]) value;

				for (int i = 0; i < values.length; i++) {
					query.setString(index++, String.valueOf(values[i]));
				}
			} else if (value instanceof Collection) {

				Collection collection = (Collection) value;
				Object[] values = collection.toArray();
				for (int i = 0; i < values.length; i++) {
					query.setString(index++, String.valueOf(values[i]));
				}

			} else {
				query.setString(index++, String.valueOf(value));
			}
			return index;
		}

		@SuppressWarnings("unchecked")
		public String getReplacementString(Object value) {
			if (value instanceof Object[]) {

				Object[] values = (Object[]) value;
				StringBuffer sb = new StringBuffer();
				int length = values.length;
				for (int i = 0; i < length; i++) {
					sb.append("?");
					if (i + 1 < length) {
						sb.append(",");
					}
				}
				return sb.toString();

			} else if (value instanceof Collection) {

				Collection collection = (Collection) value;
				StringBuffer sb = new StringBuffer();
				int length = collection.size();
				for (int i = 0; i < length; i++) {
					sb.append("?");
					if (i + 1 < length) {
						sb.append(",");
					}
				}
				return sb.toString();

			} else {
				return "?";
			}
		}
	}

}
