alter table project add column customername1 TEXT
