package fi.jalriria.appdata;

/** Represents the DAO type InstallFile */
public interface FileItem {
}
