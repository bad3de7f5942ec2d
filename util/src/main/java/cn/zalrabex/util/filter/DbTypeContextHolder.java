/*
 * Works out the SQL dialect of data sources and stores it per data source name in one static map
 * that the default methods of every context read and write. register(DataSource) asks the current
 * context to probe the source and file the result under "master"; the default context, built
 * lazily by getContext, answers get by looking that name up. Replacing the context with
 * register(DbTypeContext) swaps only the lookup logic, so types already stored stay in the map
 * unless the new context overrides push and peek. A name with nothing stored resolves to H2.
 */
package cn.zalrabex.util.filter;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.toolkit.JdbcUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * DbType(数据库方言) 上下文
 */

public class DbTypeContextHolder {

    private static final String MASTER_DS_NAME = "master";



    private static final Map<String, DbType> JDBC_DB_TYPE_CACHE = new ConcurrentHashMap<>();

    private static DbTypeContext context = null;



    /**
     * Opens a connection only to read its JDBC URL and map it to a DbType; an SQLException falls
     * back to H2, and the connection is closed in finally either way.
     */
    public static DbType getDbType(DataSource dataSource){
        Connection connection = null;

        try {
            connection = dataSource.getConnection();
            return  JdbcUtils.getDbType(connection.getMetaData().getURL());
        }
        catch (SQLException e){
            return DbType.H2 ;
        }
        finally {
            try {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            }
            catch (SQLException e) {}
        }
    }

    /**
     * 默认实现
     * @return
     */
    public synchronized static  DbTypeContext getContext(){
        if (context == null){
            // Created on the first call; the method is synchronized so concurrent first calls
            // share one instance.
            context = new DbTypeContext() {
                @Override
                public DbType get() {
                    return peek(DbTypeContextHolder.MASTER_DS_NAME);
                }
            };
        }
        return context;
    }

    /**
     *  默认实现 ，注册到上下文
     * @param dataSource
     */
    public static void register(DataSource dataSource){
        getContext().init(dataSource);
    }

    /**
     * 自定义上下文记录方式 ，注册到上下文
     * @param dbTypeContext
     */
    public  static  void  register(DbTypeContext dbTypeContext){
        context = dbTypeContext;
    }

    /**
     * 自定义上下文记录方式 ，注册到上下文
     * @param dbTypeContext
     * @param dataSource
     */
    public static void register(DbTypeContext dbTypeContext, DataSource dataSource){
        context = dbTypeContext;
        context.init(dataSource);
    }

    /**
     * 获取当前上下文中的方言数据
     * @return
     */
    public static DbType get(){
        return DbTypeContextHolder.getContext().get();
    }

    void push(String dsName, DbType dbType){
        DbTypeContextHolder.getContext().push(dsName,dbType);
    }

    void push(String dsName, String dbType){
        DbTypeContextHolder.getContext().push(dsName,dbType);
    }

    public interface DbTypeContext {

        DbType get();

        default void init(DataSource dataSource){
            push(DbTypeContextHolder.getDbType(dataSource));
        }

        default void push(String dbType) {
            push(DbType.getDbType(dbType));
        }
        default void push(DbType dbType) {
            push(MASTER_DS_NAME, dbType);
        }

        default void push(String dsName, String dbType) {
            push(dsName, DbType.getDbType(dbType));
        }
        default void push( String dsName,DbType dbType) {
            JDBC_DB_TYPE_CACHE.put(dsName, dbType);
        }


        /**
         * A null name means the master source, e.g. peek(null) before any push returns H2.
         */
        default DbType peek(String dsName){
            if (dsName == null) { dsName = MASTER_DS_NAME; }
            return JDBC_DB_TYPE_CACHE.getOrDefault(dsName, DbType.H2);
        }
    }
}
