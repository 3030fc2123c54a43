CREATE TABLE wage (
	wage_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	groupname TEXT,
	description TEXT,
	client_id INTEGER,
	isonline INTEGER
)
