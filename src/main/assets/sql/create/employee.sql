CREATE TABLE employee (
	employee_id INTEGER PRIMARY KEY AUTOINCREMENT,
	searchname TEXT,
	fullname TEXT,
	internalnumber TEXT,
	client_id INTEGER,
	isonline INTEGER
)
