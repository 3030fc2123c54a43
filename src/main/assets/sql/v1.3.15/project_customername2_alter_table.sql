alter table project add column customername2 TEXT
