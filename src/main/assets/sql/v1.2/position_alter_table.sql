alter table position add column searchname TEXT
