CREATE TABLE signature (
	signature_id INTEGER PRIMARY KEY AUTOINCREMENT,
	document_id INTEGER,
	uuid TEXT,
	filepath TEXT,
	uploaded INTEGER,
	textaddition TEXT,
	bookingsummaryfilepath TEXT,
	datetime TEXT
)
