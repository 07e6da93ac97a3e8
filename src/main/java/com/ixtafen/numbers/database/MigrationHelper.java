/*
 * Both public methods pass their method name to reflectMethod. For each DAO class, in argument
 * order, it finds that static method and invokes it with no receiver. An error stops the loop, so
 * the tables of the classes before it have already been dropped or created.
 */
package com.ixtafen.numbers.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Drops or creates the tables of the given DAO classes through each DAO's static
 * dropTable(Database, boolean) / createTable(Database, boolean).
 */
public final class MigrationHelper {

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void dropAllTables(Database db, boolean ifExists, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        reflectMethod(db, "dropTable", ifExists, daoClasses);
    }

    @SafeVarargs
    public static void createAllTables(Database db, boolean ifNotExists, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        reflectMethod(db, "createTable", ifNotExists, daoClasses);
    }

    private static void reflectMethod(Database db, String methodName, boolean isExists, Class<? extends AbstractDao<?, ?>>[] daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            try {
                // Looks only at methods declared on the class itself, with exactly (Database,
                // boolean) parameters.
                Method method = daoClass.getDeclaredMethod(methodName, Database.class, boolean.class);
                method.invoke(null, db, isExists);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                // A class without the method, or where it cannot be accessed, is reported as an
                // argument error that names the class.
                throw new IllegalArgumentException(daoClass.getName() + " has no static " + methodName, e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // Unwraps what the table method threw: a runtime exception propagates unchanged,
                // and a checked one is wrapped.
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
    }
}
