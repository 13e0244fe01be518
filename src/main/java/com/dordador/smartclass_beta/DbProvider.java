/*
 * Exposes a six-table SQLite database (activities, teachers, questions, answers, student answers
 * and students) through a content provider under one authority. A static UriMatcher turns each
 * content URI into a two-digit code. Its tens digit names the table, and its units digit is 0 for
 * the whole table or 1 for one row. Query, update and delete use that digit to add an _id
 * condition, while insert accepts only table URIs. The private DatabaseHelper opens the database
 * lazily, creates the schema and turns on foreign-key enforcement each time a connection opens.
 * Writes that complete call notifyChange, so cursors returned by query, which register on their
 * URI, can reload.
 */
package com.dordador.smartclass_beta;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class DbProvider extends ContentProvider {
	
	/**
	 * Authority used in every content URI built and matched below; it must agree with the
	 * provider's declared authority for the resolver to route calls here.
	 */
	public static final String AUTHORITY = "com.dordador.smartclass.provider";

	private static final String DATABASE_NAME = "data";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, which drops
	 * every table with its rows before recreating them.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Table names double as the first path segment of each content URI, so renaming a table also
	 * changes its URI and its matcher entry.
	 */
	public static final String DATABASE_TABLE_ACTIVITY = "activity";
	public static final String DATABASE_TABLE_TEACHER = "teacher";
	public static final String DATABASE_TABLE_QUESTION = "question";
	public static final String DATABASE_TABLE_ANSWER = "answer";
	public static final String DATABASE_TABLE_STUDENT_ANSWER = "student_answer";
	public static final String DATABASE_TABLE_STUDENT = "student";

	public static final String 	KEY_ROWID = "_id";

	/**
	 * activity references teacher although teacher is created after it; SQLite accepts a foreign
	 * key naming a table that does not exist yet and checks it only when rows change.
	 */
	private static final String DATABASE_CREATE_ACTIVITY = "create table if not exists "
			+ DATABASE_TABLE_ACTIVITY
			+ "("
			+ "_id integer primary key autoincrement, "
			+ "subject text not null, "
			+ "type integer not null, "
			+ "teacher_id integer not null, "
			+ "title text, "
			+ "FOREIGN KEY(teacher_id) REFERENCES "
			+ DATABASE_TABLE_TEACHER
			+ "(" + KEY_ROWID + ")"
			+ ");"; 

	private static final String DATABASE_CREATE_TEACHER = "create table if not exists "
			+ DATABASE_TABLE_TEACHER
			+ " ("
			+ "_id integer primary key autoincrement, "
			+ "name text not null, "
			+ "email text not null, "
			+ "phone text not null, "
			+ "registration string not null "
			+ ");"; 

	/**
	 * With foreign keys enforced, a question needs an existing activity id, and an activity that
	 * still has questions cannot be deleted, because this key has no ON DELETE action.
	 */
	private static final String DATABASE_CREATE_QUESTION = "create table if not exists "
			+ DATABASE_TABLE_QUESTION
			+ "("
			+ "_id integer primary key autoincrement, "
			+ "activity_id integer not null, "
			+ "question text not null, "
			+ "weight integer not null, "
			+ "FOREIGN KEY(activity_id) REFERENCES "
			+ DATABASE_TABLE_ACTIVITY
			+ "(" + KEY_ROWID + ")"
			+ ");";

	/**
	 * ON DELETE CASCADE removes a question's answers when the question is deleted; correct is the
	 * one column here that may be null.
	 */
	private static final String DATABASE_CREATE_ANSWER = "create table if not exists "
			+ DATABASE_TABLE_ANSWER
			+ "("
			+ "_id integer primary key autoincrement, "
			+ "question_id integer not null, "
			+ "correct boolean, "
			+ "text text not null, "
			+ "FOREIGN KEY(question_id) REFERENCES "
			+ DATABASE_TABLE_QUESTION
			+ "(" + KEY_ROWID + ") ON DELETE CASCADE"
			+ ");";

	/**
	 * answer_id may be null, and SQLite checks a foreign key only when its column is non-null, so
	 * a row without an answer id passes; an answer or student that rows here still point to cannot
	 * be deleted.
	 */
	private static final String DATABASE_CREATE_STUDENT_ANSWER = "create table if not exists "
			+ DATABASE_TABLE_STUDENT_ANSWER
			+ "("
			+ "_id integer primary key autoincrement, "
			+ "student_id integer not null, "
			+ "answer_id integer, "
			+ "answer_text text,"
			+ "FOREIGN KEY(student_id) REFERENCES "
			+ DATABASE_TABLE_STUDENT
			+ "(" + KEY_ROWID + "), "
			+ "FOREIGN KEY(answer_id) REFERENCES "
			+ DATABASE_TABLE_ANSWER
			+ "(" + KEY_ROWID + ")"
			+ ");";

	/**
	 * Like teacher, student is referenced by an earlier table (student_answer) and is created last
	 * without harm.
	 */
	private static final String DATABASE_CREATE_STUDENT = "create table if not exists "
			+ DATABASE_TABLE_STUDENT
			+ "("
			+ "_id integer primary key autoincrement, "
			+ "name text not null, "
			+ "email text not null, "
			+ "class integer not null, "
			+ "registration integer not null,"
			+ "birth date not null, "
			+ "situation text not null"
			+ ");";

	//activity
	public static final String 	KEY_ACTIVITY_SUBJECT = 				"subject";
	/**
	 * These strings must match the column names in the CREATE statements; teacher and student
	 * share the names name, email and registration, so a constant picks a column only together
	 * with its table's URI.
	 */
	public static final String 	KEY_ACTIVITY_TYPE =    				"type";
	public static final String 	KEY_ACTIVITY_TEACHER_ID = 			"teacher_id";
	public static final String 	KEY_ACTIVITY_TITLE =    			"title";
	//teacher
	public static final String 	KEY_TEACHER_NAME = 					"name";
	public static final String 	KEY_TEACHER_EMAIL =    				"email";
	public static final String 	KEY_TEACHER_PHONE =    				"phone";
	public static final String 	KEY_TEACHER_REGISTRATION =    		"registration";
	//question   
	public static final String	KEY_QUESTION_ACTIVITY_ID = 			"activity_id";
	public static final String	KEY_QUESTION_QUESTION =     		"question";
	public static final String	KEY_QUESTION_WEIGHT =     			"weight";
	//answer
	public static final String	KEY_ANSWER_QUESTION_ID = 			"question_id";
	public static final String	KEY_ANSWER_CORRECT =     			"correct";
	public static final String	KEY_ANSWER_TEXT =     				"text";
	//student_answer
	public static final String	KEY_STUDENT_ANSWER_STUDENT_ID = 	"student_id";
	public static final String	KEY_STUDENT_ANSWER_ANSWER_ID =     	"answer_id";
	public static final String	KEY_STUDENT_ANSWER_ANSWER_TEXT =    "answer_text";
	//student
	public static final String  KEY_STUDENT_NAME =     				"name";
	public static final String  KEY_STUDENT_EMAIL =     			"email";
	public static final String  KEY_STUDENT_CLASS = 				"class";
	public static final String  KEY_STUDENT_REGISTRATION =     		"registration";
	public static final String  KEY_STUDENT_BIRTH =     			"birth";
	public static final String  KEY_STUDENT_SITUATION =     		"situation";

	/**
	 * Used only by the log line in onUpgrade.
	 */
	private static String TAG = "SmartClass";

	/**
	 * SQLiteOpenHelper creates or upgrades the database file on the first getReadableDatabase or
	 * getWritableDatabase call, not in this constructor.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}
		
        /**
         * SQLite leaves foreign-key enforcement off by default and sets it per connection, so it
         * is switched on at every open. SQLiteOpenHelper calls onOpen after onCreate or onUpgrade,
         * so schema creation and the drop-and-recreate upgrade run without enforcement.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            String query = "PRAGMA foreign_keys=ON;";
            db.execSQL(query);
            super.onOpen(db);
        }

        /**
         * Runs only for a database with no schema yet; "if not exists" keeps each statement
         * harmless if its table is already there.
         */
        @Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_ACTIVITY);
			db.execSQL(DATABASE_CREATE_TEACHER);
			db.execSQL(DATABASE_CREATE_QUESTION);
			db.execSQL(DATABASE_CREATE_ANSWER);
			db.execSQL(DATABASE_CREATE_STUDENT_ANSWER);
			db.execSQL(DATABASE_CREATE_STUDENT);
		}

		/**
		 * Discards all stored rows whatever the old version was: each table is dropped and the
		 * schema rebuilt from the current CREATE strings.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);

			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_ACTIVITY);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_TEACHER);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_QUESTION);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_ANSWER);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_STUDENT_ANSWER);
			db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_STUDENT);
			onCreate(db);
		}
	}

	/**
	 * Set in the provider's onCreate and read by every query, insert, update and delete.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Match codes: tens digit selects the table, units digit 1 marks a URI ending in a numeric row
	 * id. getType, query, update and delete test code % 10 == 1, so a new table needs a table code
	 * ending in 0 and a row code ending in 1.
	 */
	private static final int ACTIVITY 			= 10;
	private static final int ACTIVITY_ID 		= 11;
	private static final int TEACHER 			= 20;
	private static final int TEACHER_ID 		= 21;
	private static final int QUESTION 			= 30;
	private static final int QUESTION_ID 		= 31;
	private static final int ANSWER 			= 40;
	private static final int ANSWER_ID 			= 41;
	private static final int STUDENT_ANSWER 	= 50;
	private static final int STUDENT_ANSWER_ID 	= 51;
	private static final int STUDENT 			= 60;
	private static final int STUDENT_ID 		= 61;

	/**
	 * These use the vnd.android.cursor.dir prefix, the form for a set of rows; getType gives a URI
	 * ending in a row id the vnd.android.cursor.item form.
	 */
	private static String ACTIVITY_CONTENT_TYPE =  	"vnd.android.cursor.dir/vnd.dordador.activity";
	private static String TEACHER_CONTENT_TYPE =    "vnd.android.cursor.dir/vnd.dordador.teacher";
	private static String QUESTION_CONTENT_TYPE =   "vnd.android.cursor.dir/vnd.dordador.question";
	private static String ANSWER_CONTENT_TYPE =     "vnd.android.cursor.dir/vnd.dordador.answer";
	private static String STUDENT_ANSWER_CONTENT_TYPE =  "vnd.android.cursor.dir/vnd.dordador.student_answer";
	private static String STUDENT_CONTENT_TYPE =    "vnd.android.cursor.dir/vnd.dordador.student";
	
	public static Uri ACTIVITY_URI  = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_TABLE_ACTIVITY);
	public static Uri TEACHER_URI   = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_TABLE_TEACHER);
	public static Uri QUESTION_URI  = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_TABLE_QUESTION);
	public static Uri ANSWER_URI    = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_TABLE_ANSWER);
	public static Uri STUDENT_ANSWER_URI = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_TABLE_STUDENT_ANSWER);
	public static Uri STUDENT_URI   = Uri.parse("content://" + AUTHORITY + "/" + DATABASE_TABLE_STUDENT);

	/**
	 * "#" matches one numeric segment, so student/5 maps to STUDENT_ID while student/abc yields
	 * NO_MATCH (-1). In Java -1 % 10 is -1, so unmatched URIs skip the id step and reach the
	 * default branch that throws.
	 */
	private static final UriMatcher sUriMatcher;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_ACTIVITY, 	    ACTIVITY);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_ACTIVITY + "/#", ACTIVITY_ID);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_TEACHER, 		TEACHER);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_TEACHER + "/#",   TEACHER_ID);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_QUESTION, 	   QUESTION);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_QUESTION + "/#",  QUESTION_ID);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_ANSWER, 	   ANSWER);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_ANSWER + "/#",    ANSWER_ID);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_STUDENT_ANSWER,  STUDENT_ANSWER);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_STUDENT_ANSWER + "/#",  STUDENT_ANSWER_ID);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_STUDENT, 		STUDENT);
		sUriMatcher.addURI(AUTHORITY, DATABASE_TABLE_STUDENT + "/#",  STUDENT_ID);
	}

	/**
	 * SQLiteQueryBuilder rejects a requested plain column name absent from the table's map with
	 * IllegalArgumentException, and a null projection selects every mapped column in HashMap
	 * iteration order, so callers should read columns by name. Each map here is an identity
	 * mapping.
	 */
	private static HashMap<String, String> activityProjectionMap;
	static  {
		activityProjectionMap = new HashMap<String, String>();
		activityProjectionMap.put(KEY_ROWID, 	KEY_ROWID);
		activityProjectionMap.put(KEY_ACTIVITY_SUBJECT, 	KEY_ACTIVITY_SUBJECT);
		activityProjectionMap.put(KEY_ACTIVITY_TYPE, 	KEY_ACTIVITY_TYPE);
		activityProjectionMap.put(KEY_ACTIVITY_TEACHER_ID, 	KEY_ACTIVITY_TEACHER_ID);
		activityProjectionMap.put(KEY_ACTIVITY_TITLE, 	KEY_ACTIVITY_TITLE);
	}

	private static HashMap<String, String> teacherProjectionMap;
	static  {
		teacherProjectionMap = new HashMap<String, String>();
		teacherProjectionMap.put(KEY_ROWID, 	KEY_ROWID);
		teacherProjectionMap.put(KEY_TEACHER_NAME, 	KEY_TEACHER_NAME);
		teacherProjectionMap.put(KEY_TEACHER_EMAIL, 	KEY_TEACHER_EMAIL);
		teacherProjectionMap.put(KEY_TEACHER_PHONE, 	KEY_TEACHER_PHONE);
		teacherProjectionMap.put(KEY_TEACHER_REGISTRATION, KEY_TEACHER_REGISTRATION);
	}

	private static HashMap<String, String> questionProjectionMap;
	static  {
		questionProjectionMap = new HashMap<String, String>();
		questionProjectionMap.put(KEY_ROWID, 	KEY_ROWID);
		questionProjectionMap.put(KEY_QUESTION_ACTIVITY_ID, 	KEY_QUESTION_ACTIVITY_ID);
		questionProjectionMap.put(KEY_QUESTION_QUESTION, 	KEY_QUESTION_QUESTION);
		questionProjectionMap.put(KEY_QUESTION_WEIGHT, 	KEY_QUESTION_WEIGHT);
	}

	private static HashMap<String, String> answerProjectionMap;
	static  {
		answerProjectionMap = new HashMap<String, String>();
		answerProjectionMap.put(KEY_ROWID, 	KEY_ROWID);
		answerProjectionMap.put(KEY_ANSWER_QUESTION_ID, 	KEY_ANSWER_QUESTION_ID);
		answerProjectionMap.put(KEY_ANSWER_CORRECT, 	KEY_ANSWER_CORRECT);
		answerProjectionMap.put(KEY_ANSWER_TEXT, 	KEY_ANSWER_TEXT);
	}

	private static HashMap<String, String> studentAnswerProjectionMap;
	static  {
		studentAnswerProjectionMap = new HashMap<String, String>();
		studentAnswerProjectionMap.put(KEY_ROWID, 	KEY_ROWID);
		studentAnswerProjectionMap.put(KEY_STUDENT_ANSWER_STUDENT_ID, 	KEY_STUDENT_ANSWER_STUDENT_ID);
		studentAnswerProjectionMap.put(KEY_STUDENT_ANSWER_ANSWER_ID, 	KEY_STUDENT_ANSWER_ANSWER_ID);
		studentAnswerProjectionMap.put(KEY_STUDENT_ANSWER_ANSWER_TEXT, 	KEY_STUDENT_ANSWER_ANSWER_TEXT);
	}

	private static HashMap<String, String> studentProjectionMap;
	static  {
		studentProjectionMap = new HashMap<String, String>();
		studentProjectionMap.put(KEY_ROWID, 	KEY_ROWID);
		studentProjectionMap.put(KEY_STUDENT_NAME, 	KEY_STUDENT_NAME);
		studentProjectionMap.put(KEY_STUDENT_EMAIL, 	KEY_STUDENT_EMAIL);
		studentProjectionMap.put(KEY_STUDENT_CLASS, 	KEY_STUDENT_CLASS);
		studentProjectionMap.put(KEY_STUDENT_REGISTRATION, 	KEY_STUDENT_REGISTRATION);
		studentProjectionMap.put(KEY_STUDENT_BIRTH, 	KEY_STUDENT_BIRTH);
		studentProjectionMap.put(KEY_STUDENT_SITUATION, KEY_STUDENT_SITUATION);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		int count = 0;

		// A null where on a table URI deletes every row of the table, and the returned count is then
		// the number of rows removed.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// For a row URI the id is ANDed onto the caller's condition: answer/12 with where
		// "correct=?" and args {"1"} becomes "(correct=?) AND (_id=?)" with args {"1","12"}; with
		// a null where it is just "_id=?".
		if (sUriMatcher.match(uri) % 10 == 1) {
			where = DatabaseUtils.concatenateWhere(where, KEY_ROWID + "=?");
			whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { uri.getLastPathSegment() });
		}

		// Table and row codes share a branch because any id restriction is already in where.
		// Deleting a question cascades to its answers; deleting a parent row that children still
		// reference fails with a constraint exception.
		switch (sUriMatcher.match(uri)) {
		case ACTIVITY:
		case ACTIVITY_ID:
			count = db.delete(DATABASE_TABLE_ACTIVITY, where, whereArgs);
			break;
		case TEACHER:
		case TEACHER_ID:
            count = db.delete(DATABASE_TABLE_TEACHER, where, whereArgs);
			break;
		case QUESTION:
		case QUESTION_ID:
			count = db.delete(DATABASE_TABLE_QUESTION, where, whereArgs);
			break;
		case ANSWER:
		case ANSWER_ID:
			count = db.delete(DATABASE_TABLE_ANSWER, where, whereArgs);
			break;
		case STUDENT_ANSWER:
		case STUDENT_ANSWER_ID:
			count = db.delete(DATABASE_TABLE_STUDENT_ANSWER, where, whereArgs);
			break;
		case STUDENT:
		case STUDENT_ID:
			count = db.delete(DATABASE_TABLE_STUDENT, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the URI as given, even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {

		String type = "";

		// A URI the matcher does not know throws instead of returning null.
		switch (sUriMatcher.match(uri)) {
		case ACTIVITY:
		case ACTIVITY_ID:
			type = ACTIVITY_CONTENT_TYPE;
			break;
		case TEACHER:
		case TEACHER_ID:
			type = TEACHER_CONTENT_TYPE;
			break;
		case QUESTION:
		case QUESTION_ID:
			type = QUESTION_CONTENT_TYPE;
			break;
		case ANSWER:
		case ANSWER_ID:
			type = ANSWER_CONTENT_TYPE;
			break;
		case STUDENT_ANSWER:
		case STUDENT_ANSWER_ID:
			type = STUDENT_ANSWER_CONTENT_TYPE;
			break;
		case STUDENT:
		case STUDENT_ID:
			type = STUDENT_CONTENT_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// For example, TEACHER_ID (21) turns vnd.android.cursor.dir/vnd.dordador.teacher into
		// vnd.android.cursor.item/vnd.dordador.teacher.
		if (sUriMatcher.match(uri) % 10 == 1) {
			type = type.replace("cursor.dir/", "cursor.item/");
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		// Inserts from a copy built with the ContentValues copy constructor. A null or empty set
		// cannot succeed, since every table has a not-null column besides _id, and leads to the
		// SQLException below.
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		long rowId = 0;
		String tableName = "";

		// Only whole-table URIs are accepted; a row URI such as teacher/3 falls to default and
		// throws.
		switch (sUriMatcher.match(uri)) {
		case ACTIVITY:
			tableName = DATABASE_TABLE_ACTIVITY;
			rowId = db.insert(tableName, null, values);
			break;
		case TEACHER:
			tableName = DATABASE_TABLE_TEACHER;
			rowId = db.insert(tableName, null, values);
			break;
		case QUESTION:
			tableName = DATABASE_TABLE_QUESTION;
			rowId = db.insert(tableName, null, values);
			break;
		case ANSWER:
			tableName = DATABASE_TABLE_ANSWER;
			rowId = db.insert(tableName, null, values);
			break;
		case STUDENT_ANSWER:
			tableName = DATABASE_TABLE_STUDENT_ANSWER;
			rowId = db.insert(tableName, null, values);
			break;
		case STUDENT:
			tableName = DATABASE_TABLE_STUDENT;
			rowId = db.insert(tableName, null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// SQLiteDatabase.insert returns -1 when the row is rejected, for example a missing
		// not-null value or an unknown foreign key, which lands in the else branch. On success the
		// new id is appended: id 7 in question gives question/7, and that row URI is both notified
		// and returned.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(Uri.parse("content://"
					+ AUTHORITY + "/" + tableName), rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}

	}

	@Override
	public boolean onCreate() {
		// Returns true without opening the database; the helper opens it on the first read or
		// write.
		mDbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Same id narrowing as delete, so student/5 returns at most row 5, further filtered by any
		// caller selection.
		if (sUriMatcher.match(uri) % 10 == 1) {
			selection = DatabaseUtils.concatenateWhere(selection, KEY_ROWID + "=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case ACTIVITY:
		case ACTIVITY_ID:
			qb.setTables(DATABASE_TABLE_ACTIVITY);
			qb.setProjectionMap(activityProjectionMap);
			break;
		case TEACHER:
		case TEACHER_ID:
			qb.setTables(DATABASE_TABLE_TEACHER);
			qb.setProjectionMap(teacherProjectionMap);
			break;
		case QUESTION:
		case QUESTION_ID:
			qb.setTables(DATABASE_TABLE_QUESTION);
			qb.setProjectionMap(questionProjectionMap);
			break;
		case ANSWER:
		case ANSWER_ID:
			qb.setTables(DATABASE_TABLE_ANSWER);
			qb.setProjectionMap(answerProjectionMap);
			break;
		case STUDENT_ANSWER:
		case STUDENT_ANSWER_ID:
			qb.setTables(DATABASE_TABLE_STUDENT_ANSWER);
			qb.setProjectionMap(studentAnswerProjectionMap);
			break;
		case STUDENT:
		case STUDENT_ID:
			qb.setTables(DATABASE_TABLE_STUDENT);
			qb.setProjectionMap(studentProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// No grouping or having clause; a null sortOrder adds no ORDER BY, leaving row order to
		// SQLite.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// Ties the cursor to the requested URI, so notifyChange from insert, update and
		// delete refreshes it.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;

	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// A null where on a table URI updates every row. SQLiteDatabase.update throws
		// IllegalArgumentException when values is empty.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count = 0;

		// Row URIs are narrowed by _id exactly as in delete, so a where on a row URI can only
		// shrink the match to zero rows.
		if (sUriMatcher.match(uri) % 10 == 1) {
			where = DatabaseUtils.concatenateWhere(where, KEY_ROWID + "=?");
			whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { uri.getLastPathSegment() });
		}

		switch (sUriMatcher.match(uri)) {
		case ACTIVITY:
		case ACTIVITY_ID:
			count = db.update(DATABASE_TABLE_ACTIVITY, values, where,
					whereArgs);
			break;
		case TEACHER:
		case TEACHER_ID:
			count = db.update(DATABASE_TABLE_TEACHER, values, where, whereArgs);
			break;
		case QUESTION:
		case QUESTION_ID:
			count = db.update(DATABASE_TABLE_QUESTION, values, where, whereArgs);
			break;
		case ANSWER:
		case ANSWER_ID:
			count = db.update(DATABASE_TABLE_ANSWER, values, where, whereArgs);
			break;
		case STUDENT_ANSWER:
		case STUDENT_ANSWER_ID:
			count = db.update(DATABASE_TABLE_STUDENT_ANSWER, values, where, whereArgs);
			break;
		case STUDENT:
		case STUDENT_ID:
			count = db.update(DATABASE_TABLE_STUDENT, values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		// Sent whether or not any row changed, so cursors on this URI reload after every update
		// call that returns.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
