CREATE TABLE setting (
	setting_id INTEGER PRIMARY KEY AUTOINCREMENT,
	key TEXT,
	caption TEXT,
	optional INTEGER,
	manual INTEGER,
	defaultvalue TEXT,
	client_id INTEGER,
	additionaloptions TEXT
)
