// Stand-in for the account server's HTTP library (com.libhttp): the answer to a permission change,
// carrying the permission value the server now holds.
package com.libhttp.entity;

public class ModifyVisitorPermissionResult extends HttpResult {
    private final String permission;

    public ModifyVisitorPermissionResult(String error_code, String error, String permission) {
        super(error_code, error);
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
