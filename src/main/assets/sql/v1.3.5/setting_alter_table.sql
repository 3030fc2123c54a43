alter table setting add column additionaloptions TEXT
