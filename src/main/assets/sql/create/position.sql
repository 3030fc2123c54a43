CREATE TABLE position (
	position_id INTEGER PRIMARY KEY AUTOINCREMENT,
	document_id INTEGER,
	parent_id INTEGER,
	uniquenumber TEXT,
	orderno INTEGER,
	identnumber TEXT,
	text TEXT,
	quantityunit TEXT,
	client_id INTEGER,
	searchname TEXT
)
