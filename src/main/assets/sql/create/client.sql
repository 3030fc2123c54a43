CREATE TABLE client (
	client_id INTEGER PRIMARY KEY AUTOINCREMENT,
	client TEXT,
	creation TEXT
)
