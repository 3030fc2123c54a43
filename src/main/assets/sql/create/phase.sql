CREATE TABLE phase (
	phase_id INTEGER PRIMARY KEY AUTOINCREMENT,
	project_id INTEGER,
	number TEXT,
	description TEXT,
	client_id INTEGER,
	officeuniquenumber TEXT
)
