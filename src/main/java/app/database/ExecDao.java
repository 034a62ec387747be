/*
 * Runs a raw SQL statement string directly on the shared database, without bound parameters.
 */
package app.database;

public class ExecDao extends BaseDao {
    public void execute(String sqlQuery) {
        db.execSQL(sqlQuery);
    }
}
