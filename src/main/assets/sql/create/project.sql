CREATE TABLE project (
	project_id INTEGER PRIMARY KEY AUTOINCREMENT,
	number TEXT,
	customername TEXT,
	description TEXT,
	street TEXT,
	city TEXT,
	postcode TEXT,
	countrycode TEXT,
	begin TEXT,
	end TEXT,
	client_id INTEGER,
	isonline INTEGER,
	customername1 TEXT,
	customername2 TEXT
)
