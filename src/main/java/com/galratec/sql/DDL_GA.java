/*
 * Applies schema changes when the SQLite database is upgraded from old version ov, running each
 * guarded block whose version range contains ov, in source order. For ov up to 2, geo_area_local
 * and geo_area are dropped and recreated in their full current shape with indexes. For ov up to 5,
 * geo_area_image is rebuilt. For ov from 3 to 7, columns are added to the existing geo_area table.
 * dropTables has an empty body.
 */
package com.galratec.sql;

import android.database.sqlite.SQLiteDatabase;

public class DDL_GA {

	/**
	 * Applies schema changes for a database upgraded from version ov. Every step whose bound
	 * covers ov runs, in order.
	 */
	public static void createTables(SQLiteDatabase db, int ov, int nv){
		// Dropping and recreating discards every row in both tables. The geo_area definition below
		// already holds phone_number, email and the four bounds columns, which is why the ALTER
		// blocks further down require ov > 2: adding those columns a second time would fail as
		// duplicates.
		if(ov <= 2){
			db.execSQL("DROP TABLE IF EXISTS geo_area_local");
			db.execSQL("CREATE TABLE geo_area_local("+
					"_id INTEGER NOT NULL PRIMARY KEY,"+
					"geo_area_id int NOT NULL,"+
					"name CHAR(256) NOT NULL,"+
					"visibility INTEGER NOT NULL,"+
					"container_id INTEGER,"+
					"notes CHAR(512),"+
					"type_id INTEGER NOT NULL,"+
					"color CHAR(10),"+
					"company_id INTEGER,"+					
					"points TEXT,"+
					"closed int NOT NULL,"+
					"street_address TEXT,"+
					"state_address TEXT,"+
					"city_address TEXT,"+
					"postal_code_address TEXT,"+
					"sent_date TIMESTAMP,"+
					"error_status TEXT)");
			
			db.execSQL("DROP TABLE IF EXISTS geo_area");
			db.execSQL("CREATE TABLE geo_area("+
					"_id INTEGER NOT NULL PRIMARY KEY,"+
					"name CHAR(256) NOT NULL,"+
					"address CHAR(256),"+
					"enabled INTEGER NOT NULL,"+
					"visible INTEGER NOT NULL,"+
					"container CHAR(256),"+
					"container_id INTEGER,"+
					"type CHAR(64),"+
					"type_id INTEGER,"+
					"origin CHAR(1),"+
					"color CHAR(10),"+
					"image_name CHAR(64),"+
					"company_id INTEGER,"+
					"points TEXT,"+
					"phone_number TEXT,"+
					"email TEXT,"+
					"minLatitude REAL,"+
					"maxLatitude REAL,"+
					"minLongitude REAL,"+
					"maxLongitude REAL"+
			")");
			
			// Dropping geo_area above also drops its indexes in SQLite, so these CREATE INDEX
			// statements, which lack IF NOT EXISTS, meet no existing index of the same name.
			db.execSQL("CREATE INDEX idx_geo_area_company on geo_area(company_id)");
			db.execSQL("CREATE INDEX idx_geo_area_type on geo_area(type_id)");
			
		}
			// geo_area_image is rebuilt for every version up to 5, including a full recreate.
			if(ov <= 5){
				db.execSQL("DROP TABLE IF EXISTS geo_area_image");
				db.execSQL("CREATE TABLE geo_area_image("+
						"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"+
						"quatenus_image_id int NOT NULL,"+
						"geo_area_id int NOT NULL,"+
						"mobile_geo_area_id int NOT NULL,"+
						"image_name CHAR(256) NOT NULL,"+
						"sent_date TIMESTAMP,"+
						"associated_date TIMESTAMP,"+
						"error_status TEXT)");
				db.execSQL("CREATE INDEX idx_geo_area_image on geo_area_image(geo_area_id)");
				db.execSQL("CREATE INDEX idx_geo_area_image2 on geo_area_image(mobile_geo_area_id)");
			}

		
		// Worked ranges: ov=4 runs the image rebuild, this block and the next one; ov=7 runs only
		// the next block; ov=8 runs nothing at all.
		if(ov > 2 && ov <= 6){
			db.execSQL("alter table geo_area add column phone_number text");
			db.execSQL("alter table geo_area add column email text");
		}
		// These columns are nullable with no default, so rows already in geo_area read NULL for
		// all four bounds after the upgrade.
		if(ov > 2 && ov <= 7){
			db.execSQL("ALTER TABLE geo_area ADD COLUMN minLatitude REAL");
			db.execSQL("ALTER TABLE geo_area ADD COLUMN maxLatitude REAL");
			db.execSQL("ALTER TABLE geo_area ADD COLUMN minLongitude REAL");
			db.execSQL("ALTER TABLE geo_area ADD COLUMN maxLongitude REAL");
		}
		
	}
	
	public static void dropTables(SQLiteDatabase db, int ov, int nv){
		
	}

	
}
