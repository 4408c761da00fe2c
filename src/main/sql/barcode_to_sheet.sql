-- Fixed tables of assets/databases/barcode_to_sheet.db, as database/*.java uses them.
-- Id and flag columns carry a declared type, because the code compares quoted and
-- unquoted values ('12' against 12); per-sheet tables (Sheet_<id>, Inventory_<id>) are
-- created at run time.

CREATE TABLE table_sheets (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sheet_name TEXT,
    created_date TEXT,
    modified_date TEXT
);

CREATE TABLE table_sheet_columns (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sheet_id INTEGER,
    column_name TEXT,
    created_date TEXT,
    modified_date TEXT
);

CREATE TABLE table_inventory_sheets (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sheet_name TEXT,
    google_sheet_id TEXT DEFAULT '',
    created_date TEXT,
    modified_date TEXT
);

CREATE TABLE table_inventory_sheets_columns (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sheet_id INTEGER,
    column_name TEXT,
    column_type TEXT,
    is_scannable TEXT DEFAULT '0',
    is_unique TEXT DEFAULT '0',
    created_date TEXT,
    modified_date TEXT
);

CREATE TABLE table_inventory_sheets_columns_type (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    column_id INTEGER,
    column_value TEXT,
    isDefault TEXT DEFAULT '0',
    update_flag TEXT DEFAULT '0',
    created_date TEXT,
    modified_date TEXT
);

CREATE TABLE table_inventory_sheets_offline_rows (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    google_sheet_id TEXT,
    sheet_id INTEGER,
    row_id INTEGER,
    row_data TEXT
);

CREATE TABLE table_enterprise_logged_in (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    email_id TEXT,
    enterprise_id TEXT,
    enterprise_name TEXT,
    created_date TEXT,
    modified_date TEXT
);
