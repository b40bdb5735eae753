/*
 * Keeps the city list in a SQLite file that ships in the app assets and is copied to the databases
 * directory on first use, then opened directly through a static handle. getInstance creates one
 * shared helper. Its constructor sets dbPath, copies the asset when no file can be opened, then
 * opens the handle and recopies the asset when the stored user version is below 2. Every query and
 * write method works on that one handle and returns its default when the handle is null. Rows of
 * the Cities table map to CityDetail through readCity and toContentValues, keyed by woeid.
 * saveCity and deleteCity move the isMainWeather flag: the first saved city becomes main, and a
 * deleted main city hands the flag to another active one.
 */
package com.weather.v360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnedor.lib.SdkCore;
import com.weather.v360.object.CityDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CityDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Replaced in the constructor by the directory the platform reports for dbName, so this
     * initial value applies only before the first getInstance call.
     */
    public static String dbPath = "/data/data/com.example.weather/databases/";
    private static String dbName = "andWea2.sqlite";
    /**
     * Static handle shared by every method; it stays null if opening failed, and the query and
     * write methods then return null, 0 or -1.
     */
    private static SQLiteDatabase database;
    private static CityDatabaseHelper instance = null;
    private String tag = CityDatabaseHelper.class.getSimpleName();
    Context context;


    private CityDatabaseHelper(Context context) {
        // onCreate and onUpgrade are empty because the schema and rows come from the copied asset
        // file.
        super(context, dbName, null, 2);
        this.context = context;

        // Keeps a trailing slash so that dbPath + dbName forms the full file path; this must run
        // before initDatabase and openDatabase, which both build that path.
        dbPath = context.getDatabasePath(dbName).getParent() + "/";

        // Init database: copy from assets if it does not exist yet
        initDatabase(context);

        //open database ref
        openDatabase();
    }

    /**
     * Lazily creates the single helper. If the constructor throws, the error is logged and null is
     * returned, and the next call tries again.
     */
    public static CityDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new CityDatabaseHelper(context);
            } catch (Exception e) {
                SdkCore.logError("Create new DBManager ERROR::::" + e.toString());
            }
        }
        return instance;
    }

    // ---------------------------------------------- INIT DATABASE -----------------


    private void initDatabase(Context context) {
        // Copies only when the file cannot be opened; an IOException from the copy is printed, and
        // openDatabase then fails to open the file and logs it.
        if (databaseExists()) {
            // do nothing - database already exist
            SdkCore.log(" do nothing - database already exist");
        } else {
            SdkCore.log("Create empty DB");

            try {
                copyDatabaseFromAssets(context);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private boolean databaseExists() {
        // check db status
        SQLiteDatabase checkDB = null;

        try {
            // Existence is tested by trying to open the file: a SQLiteException means it is
            // missing or unreadable, and a handle that did open is closed right away.
            checkDB = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {

            SdkCore.logError("Data base does not exist " + e.toString());
            // database does't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Overwrites any file at dbPath + dbName with the asset of the same name after creating the
     * directory; mkdirs returns false when the folder already exists, and that result is ignored.
     */
    public void copyDatabaseFromAssets(Context context) throws IOException {

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(dbName);

        String outFileName = dbPath + dbName;

        //create folder
        File folder = new File(dbPath);
        folder.mkdirs();
        SdkCore.log("MAKE DIR SUCCESS");

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // actually read, such as 1024 on full passes and the remainder on the last.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }


        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        SdkCore.log("Copy db success1!!!!!!!!!!!!!!!!!!!!!!111");
    }
    //---------------END------------ INIT DATABASE -----------------

    //---------------------------------------------- OPEN DATABASE -----------------

    //Open the database, so we can query it
    private void openDatabase() throws SQLException {
        //Open the database
        String myPath = dbPath + dbName;
        // A failure on this first attempt is only logged; the block below tries the same open
        // again.
        try {
            //Open the database
            database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        } catch (Exception e) {

            SdkCore.logError("Open DB ERR:" + e.toString());
        }

        //Check version and copy db again if it is outdated
        try {
            if (database == null)
                database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            if (database != null) {
                int oldVer = database.getVersion();

                SdkCore.log("OLD SQL Version:" + database.getVersion());

                // A file whose user version is below 2 (for example 0, when it was never stamped)
                // is closed, overwritten from assets, reopened and stamped with 2, so the next
                // start skips this branch.
                if (oldVer < 2) {
                    // Closed before the copy so the file is not overwritten while this handle
                    // still has it open.
                    database.close();
                    database = null;

                    //create new
                    copyDatabaseFromAssets(context);
                    database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    database.setVersion(2);
                    SdkCore.log("NEW SQL Version:" + database.getVersion());
                }

            } else {
                SdkCore.logError("mDataBase null, cannot check sqlite version");
            }
        } catch (Exception e) {
            // Any failure here, including one during the recopy, is only logged, which can leave
            // database null.
            SdkCore.log("Open DB", e.toString());
        }

    }

    /**
     * Also closes the static handle opened by openDatabase, which the parent class does not track.
     */
    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    //----------------END--------- OPEN DATABASE -----------------

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //                                      Cities table function                                       //
    public CityDetail getCityByWoeid(String inWoeid) {

        // Returns the first row whose woeid matches, or null when no row matches, the handle is
        // null or the query throws. A row that fails in readCity is skipped and the next one is
        // tried.
        CityDetail cityDetail = null;
        if (database != null) {
            try {
                String query = "select * from Cities where woeid = ?;";
                Cursor cursor = database.rawQuery(query,
                        new String[]{inWoeid});

                if (cursor.moveToFirst()) {
                    do {
                        try {
                            cityDetail = readCity(cursor);

                            cursor.close();
                            return cityDetail;
                        } catch (Exception err) {
                            SdkCore.log(tag, err.toString());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception error) {
                SdkCore.logError(error.toString());
                return cityDetail;
            }
            // Reached only when no row could be read, so the miss is logged.
            SdkCore.logError(tag, "DBM select_city_weather_info from DB: Failed --- NO item found in DB with woeid=" + inWoeid);
        }

        return cityDetail;
    }

    /**
     * Lists rows with active='1' and numbers them 0, 1, 2 in cursor order through
     * CityDetail.index; for example, three active rows get indexes 0 to 2. A row that fails in
     * readCity is skipped without using up an index.
     */
    public ArrayList<CityDetail> getActiveCities() {

        ArrayList<CityDetail> cities = null;
        int index = 0;
        if (database != null) {
            try {
                cities = new ArrayList<CityDetail>();
                Cursor cursor = database.rawQuery("select * from Cities where active='1';",
                        null);

                if (cursor.moveToFirst()) {
                    do {
                        try {
                            CityDetail cityDetail = readCity(cursor);
                            cityDetail.index = index;
                            index++;
                            cities.add(cityDetail);
                        } catch (Exception err) {
                            SdkCore.log(tag, err.toString());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception error) {
                // A query failure yields null instead of an empty list, so callers have to check
                // for both.
                cities = null;
                SdkCore.log(error.toString());
                SdkCore.log(tag, "DBM select_list_active_city_weather_info from DB: Failed --- Emppty list");
            }
        }
        return cities;
    }

    /**
     * Returns the active row flagged as main, or null when none is found; limit 1 keeps only the
     * first if several rows carry the flag.
     */
    public CityDetail getDefaultCity() {

        CityDetail cityDetail = null;
        if (database != null) {
            try {

                Cursor cursor = database.rawQuery("select * from Cities where active='1' and isMainWeather='1' limit 1;",
                        null);

                if (cursor.moveToFirst()) {
                    do {
                        try {
                            cityDetail = readCity(cursor);

                            cursor.close();
                            return cityDetail;
                        } catch (Exception err) {
                            SdkCore.log(tag, err.toString());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception error) {
                SdkCore.log(error.toString());
            }
            SdkCore.log(tag, "DBM select_default_city_weather_info from DB: Failed  --- No Item found");
        }

        return cityDetail;
    }

    /**
     * Reads by column name, so column order in the table does not matter; longitude and latitude
     * are written by toContentValues but are not read back here.
     */
    public CityDetail readCity(Cursor cursor) {
        CityDetail cityDetail = new CityDetail();

        cityDetail.id = cursor.getInt(cursor.getColumnIndex("id"));
        cityDetail.nameSearch = cursor.getString(cursor.getColumnIndex("nameSearch"));
        cityDetail.zipCode = cursor.getString(cursor.getColumnIndex("zipCode"));
        cityDetail.woeid = cursor.getString(cursor.getColumnIndex("woeid"));

        cityDetail.cityName = cursor.getString(cursor.getColumnIndex("cityName"));
        cityDetail.country = cursor.getString(cursor.getColumnIndex("country"));
        cityDetail.weatherInfoJson = cursor.getString(cursor.getColumnIndex("weatherInfo"));
        cityDetail.timeZoneOffset = cursor.getDouble(cursor.getColumnIndex("timeZone"));
        cityDetail.timeZoneName = cursor.getString(cursor.getColumnIndex("timeZoneName"));

        cityDetail.lastUpdate = cursor.getString(cursor.getColumnIndex("lastUpdate"));
        cityDetail.active = cursor.getInt(cursor.getColumnIndex("active"));
        cityDetail.detailType = cursor.getInt(cursor.getColumnIndex("detailType"));

        cityDetail.isMainWeather = cursor.getInt(cursor.getColumnIndex("isMainWeather"));

        return cityDetail;
    }

    /**
     * Inserts a city or, when its woeid already exists, updates that row while keeping its stored
     * isMainWeather value. Returns the new row id, 0 after an update, or -1 when the handle is
     * null or the insert fails.
     */
    public int saveCity(CityDetail cityDetail) {
        int rowId = -1;
        if (database != null) {
            ArrayList<CityDetail> cities = getActiveCities();
            // the first saved city becomes the main one
            if (cities == null || cities.size() == 0) {
                cityDetail.isMainWeather = 1;
            }

            CityDetail dbDetail = getCityByWoeid(cityDetail.woeid);
            if (dbDetail == null) {
                ContentValues values = toContentValues(cityDetail);
                rowId = (int) database.insert("Cities", null, values);
            } else {
                // The stored flag wins, which also undoes the 1 set above when the row already
                // exists.
                cityDetail.isMainWeather = dbDetail.isMainWeather;
                updateCity(cityDetail);
                rowId = 0;
            }
        }
        return rowId;
    }


    /**
     * Rewrites the row that has the same woeid, using every non-empty field. Returns the number of
     * rows changed, which is 0 when none match, the handle is null or the update throws.
     */
    public int updateCity(CityDetail cityDetail) {
        int rowAffected = 0;
        if (database != null) {
            try {
                ContentValues values = toContentValues(cityDetail);
                rowAffected = database.update("Cities", values, "woeid=?", new String[]{String.valueOf(cityDetail.woeid)});

            } catch (Exception err) {
                SdkCore.log(tag, err.toString());
            }
        }
        return rowAffected;
    }


    /**
     * Deletes by woeid and returns the number of rows removed. Before deleting, a main city passes
     * the flag to the first active city whose flag is 0; with one active city or fewer, no city
     * inherits it.
     */
    public int deleteCity(CityDetail cityDetail) {
        int rowDeleted = 0;
        if (database != null) {
            // hand the main flag over to another active city
            if (cityDetail.isMainWeather == 1) {
                cityDetail.isMainWeather = 0;
                ArrayList<CityDetail> cities = getActiveCities();
                if (cities.size() > 1) {
                    for (int i = 0; i < cities.size(); i++) {
                        // For example, with active rows A (main), B and C, deleting A makes B
                        // main, since A's stored row still reads 1 and is passed over.
                        if (cities.get(i).isMainWeather == 0) {
                            cities.get(i).isMainWeather = 1;
                            updateCity(cities.get(i));
                            break;

                        }
                    }
                }
            }

            rowDeleted = database.delete("Cities", "woeid=?", new String[]{String.valueOf(cityDetail.woeid)});
        }
        return rowDeleted;
    }

    /**
     * Sets the flag on this city only; other rows keep their isMainWeather value.
     */
    public void setAsMainCity(CityDetail cityDetail) {

        if (database != null) {
            cityDetail.isMainWeather = 1;
            updateCity(cityDetail);
        }
    }

    /**
     * Maps a CityDetail to column values without id, so id is never written; a null city gives an
     * empty ContentValues.
     */
    public static ContentValues toContentValues(CityDetail cityDetail) {

        ContentValues values = new ContentValues();
        if (cityDetail != null) {

            putIfPresent(values, "nameSearch", cityDetail.nameSearch);
            putIfPresent(values, "zipCode", cityDetail.zipCode);
            putIfPresent(values, "woeid", cityDetail.woeid);
            putIfPresent(values, "cityName", cityDetail.cityName);
            putIfPresent(values, "country", cityDetail.country);
            putIfPresent(values, "weatherInfo", cityDetail.weatherInfoJson);
            putIfPresent(values, "timeZone", cityDetail.timeZoneOffset);
            putIfPresent(values, "timeZoneName", cityDetail.timeZoneName);
            putIfPresent(values, "longitude", cityDetail.longitude);
            putIfPresent(values, "latitude", cityDetail.latitude);
            putIfPresent(values, "lastUpdate", cityDetail.lastUpdate);
            putIfPresent(values, "active", cityDetail.active);
            putIfPresent(values, "detailType", cityDetail.detailType);
            putIfPresent(values, "isMainWeather", cityDetail.isMainWeather);

        }
        return values;
    }

    /**
     * Stores each value as its string form and skips null values and empty strings. For example,
     * isMainWeather 1 is written as "1", which the active='1' and isMainWeather='1' queries match.
     * Numbers are always kept because their text is never empty, while an empty string leaves the
     * column unchanged on update.
     */
    public static void putIfPresent(ContentValues values, String key, Object value) {

        if (value != null) {

            if (value.toString().length() > 0) {
                values.put(key, value.toString());
            }

        }


    }


}
