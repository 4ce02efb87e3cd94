CREATE SCHEMA IF NOT EXISTS dbo;
CREATE TABLE IF NOT EXISTS dbo.Logs (id INT PRIMARY KEY, username VARCHAR(50), password VARCHAR(50));
MERGE INTO dbo.Logs KEY (id) VALUES (1, 'alice', 'secret'), (2, 'bob', 'hunter2');
