/*
 * Checks how DbTypeContextHolder works out a MyBatis-Plus DbType from a data source's JDBC URL.
 * Mockito mocks stand in for the DataSource, its Connection and the metadata that returns the URL.
 * The holder's state is static, so every test hands back the default context when it ends. The
 * tests cover a reachable source, a source whose connection throws, and a custom DbTypeContext
 * that answers from its own map.
 */
package cn.zalrabex.util.filter;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import cn.zalrabex.util.filter.DbTypeContextHolder.DbTypeContext;

import com.baomidou.mybatisplus.annotation.DbType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** SQL dialect of a registered data source. */
class DbTypeContextHolderTest {

    /**
     * JUnit makes a new test instance for each test method, so these mocks are fresh per test;
     * at() re-stubs these same mocks instead of making a second source.
     */
    final DataSource dataSource = mock(DataSource.class);
    final Connection connection = mock(Connection.class);

    /**
     * Stubs getConnection, getMetaData and getURL in a chain, so registering the returned source
     * reads exactly the given URL.
     */
    DataSource at(String url) throws SQLException {
        DatabaseMetaData meta = mock(DatabaseMetaData.class);
        when(dataSource.getConnection()).thenReturn(connection);
        when(connection.getMetaData()).thenReturn(meta);
        when(meta.getURL()).thenReturn(url);
        return dataSource;
    }

    @AfterEach
    void defaultContext() {
        // Runs after each test so that a context registered in one test does not reach the next;
        // the tests treat a null context as the default one.
        DbTypeContextHolder.register((DbTypeContext) null);
    }

    @Test
    void registerGivesDialectOfTheUrl() throws Exception {
        DbTypeContextHolder.register(at("jdbc:mysql://db:3306/app"));
        assertEquals(DbType.MYSQL, DbTypeContextHolder.get());
        // The connection opened to read the URL has to be closed again once the dialect is known.
        verify(connection).close();
        // The default context: null name is the master source, an unknown name H2.
        assertEquals(DbType.MYSQL, DbTypeContextHolder.getContext().peek(null));
        assertEquals(DbType.H2, DbTypeContextHolder.getContext().peek("slave"));
    }

    @Test
    void unreachableDataSourceGivesH2() throws Exception {
        DbTypeContextHolder.register(at("jdbc:mysql://db:3306/app"));
        // After the first registration answered MYSQL, the source now throws; registering it again
        // replaces that answer with H2 instead of keeping the old dialect.
        when(dataSource.getConnection()).thenThrow(new SQLException("down"));
        DbTypeContextHolder.register(dataSource);
        assertEquals(DbType.H2, DbTypeContextHolder.get());
    }

    @Test
    void customContextAnswers() throws Exception {
        Map<String, DbType> own = new HashMap<>();
        DbTypeContext custom = new DbTypeContext() {
            public DbType get() { return own.get("master"); }
            public void push(String dsName, DbType dbType) { own.put(dsName, dbType); }
        };
        DbTypeContextHolder.register(custom);
        assertNull(DbTypeContextHolder.get()); // registered without init
        // The custom context does not override the one-argument push. get() answering ORACLE
        // afterwards shows that push turns the name into a DbType and stores it under master.
        custom.push("oracle");
        assertEquals(DbType.ORACLE, DbTypeContextHolder.get());
        // Registering a context together with a data source fills that context from the URL, so
        // POSTGRE_SQL replaces the ORACLE entry pushed above.
        DbTypeContextHolder.register(custom, at("jdbc:postgresql://db/app"));
        assertEquals(DbType.POSTGRE_SQL, DbTypeContextHolder.get());
    }
}
