CREATE TABLE location (
	location_id INTEGER PRIMARY KEY AUTOINCREMENT,
	locationtime INTEGER,
	latitude REAL,
	longitude REAL,
	accuracy REAL,
	provider TEXT,
	uploaded INTEGER
)
