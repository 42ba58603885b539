package cat.gencat.justicia.oit.web.valuelist;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.opentrends.openframe.services.logging.Log;
import net.opentrends.openframe.services.logging.LoggingService;

import org.apache.commons.logging.impl.SimpleLog;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Test helpers: an in-memory H2 database in Oracle mode holding the table PERSONA (id 1 to 30,
 * nom 'nom01'..., grup = id % 3, alta a DATE, registre a TIMESTAMP), and a LoggingService that
 * keeps what is logged.
 */
public final class TestDatabase extends LoggingService {

    public final List<String> logged = new ArrayList<String>();

    public static DataSource create(String name) throws SQLException {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        Connection connection = dataSource.getConnection();
        try {
            Statement statement = connection.createStatement();
            statement.execute("drop table if exists persona");
            // Oracle mode would make a DATE column a TIMESTAMP: the table is made in H2's own mode.
            statement.execute("set mode regular");
            statement.execute("create table persona (id int primary key, nom varchar(20), grup int,"
                + " alta date, registre timestamp)");
            statement.execute("insert into persona select x, 'nom' || lpad(x, 2, '0'), mod(x, 3),"
                + " dateadd('day', x, date '2020-01-01'), timestamp '2020-01-01 10:00:00' from system_range(1, 30)");
            statement.execute("set mode oracle");
            statement.execute("create alias if not exists cancel for \"" + TestDatabase.class.getName() + ".cancel\"");
        } finally {
            connection.close();
        }
        return dataSource;
    }

    /** An SQL function that fails as Oracle does when a query is cancelled. */
    public static int cancel() throws SQLException {
        throw new SQLException("ORA-01013: user requested cancel of current operation", "72000", 1013);
    }

    @Override
    public Log getLog(Class clazz) {
        SimpleLog log = new SimpleLog(clazz.getName()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void log(int type, Object message, Throwable t) {
                logged.add(String.valueOf(message));
            }
        };
        log.setLevel(SimpleLog.LOG_LEVEL_ALL);
        return new Log(log);
    }
}
