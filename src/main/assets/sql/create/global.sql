CREATE TABLE global (
	global_id INTEGER PRIMARY KEY AUTOINCREMENT,
	key TEXT,
	value TEXT,
	client_id INTEGER
)
