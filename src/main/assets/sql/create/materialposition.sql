CREATE TABLE materialposition (
	materialposition_id INTEGER PRIMARY KEY AUTOINCREMENT,
	position_id INTEGER,
	materialnumber TEXT,
	ean TEXT,
	description TEXT,
	client_id INTEGER
)
