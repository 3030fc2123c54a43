CREATE TABLE wageposition (
	wageposition_id INTEGER PRIMARY KEY AUTOINCREMENT,
	position_id INTEGER,
	wagename TEXT,
	wagegroup TEXT,
	description TEXT,
	client_id INTEGER
)
